/*
 * Robolectric tests for the cloud book list and for uploads, run against files under a temporary
 * folder. database.json holds the "booksInfo" records and a bucket folder holds the book texts
 * under "books/". The tests cover searching, downloading with a confirmation before replacing,
 * failed downloads and a broken database, a context delete that only hides a row, an upload that
 * downloads back and an upload that fails. Context menus are driven through a proxy menu, and
 * pull-to-refresh through the layout's listener field.
 */
package com.misabex.speedreaderpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import static com.misabex.speedreaderpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * A fresh folder for each test, so records and bucket files never carry over between tests.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    @Before
    public void useOwnCloud() {
        // Set before any activity starts, so the cloud data the app reads is the data these tests
        // write.
        System.setProperty("firebase.standin.dir", cloud.getRoot().getPath());
    }

    /** database.json with "booksInfo" records from name, author pairs. */
    private void records(String... na) throws Exception {
        // Keys follow the pair index: ("Hamlet", "Shakespeare", "Walden", "Thoreau") gives k0
        // Hamlet and k2 Walden, which keeps the record order predictable.
        JSONObject books = new JSONObject();
        for (int i = 0; i < na.length; i += 2) {
            books.put("k" + i, new JSONObject().put("name", na[i]).put("author", na[i + 1]));
        }
        write(db(), new JSONObject().put("booksInfo", books).toString());
    }

    private File db() {
        return new File(cloud.getRoot(), "database.json");
    }

    private File bucket(String path) {
        // Paths mirror where uploads go, so a book file lives at books/<name>.txt under the bucket
        // folder.
        return new File(cloud.getRoot(), "books-bucket.example/" + path);
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders so nested bucket paths can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static DownloadBookList openDownloads(Main main) {
        showBooks(main);
        clickMenu(main, R.id.action_download_book);
        // The download list is started plainly, not for a result, so getNextStartedActivity
        // returns it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadBookList.class.getName(), intent.getComponent().getClassName());
        DownloadBookList downloads = Robolectric.buildActivity(DownloadBookList.class, intent).setup().get();
        // Idling lets the records load before the rows are read.
        idle();
        return downloads;
    }

    private static ListView rows(Activity downloads) {
        return (ListView) downloads.findViewById(R.id.booksInfoListView);
    }

    /** A long press on the row, then a pick in its context menu. */
    private static void contextPick(Activity activity, ListView list, int position, int itemId) {
        // Calls declared on ContextMenu itself return the proxy, and every other call goes to the
        // RoboMenu. This lets the items the activity adds be looked up by id afterwards.
        RoboMenu menu = new RoboMenu(activity);
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) ->
                        method.getDeclaringClass() == ContextMenu.class ? proxy : method.invoke(menu, args));
        // Calls the activity's menu callbacks directly, passing the row's view and its position as
        // both the position and the id.
        activity.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(position, null, list), position, position));
        activity.onContextItemSelected(menu.findItem(itemId));
        idle();
    }

    /**
     * SwipeRefreshLayout has no public way to fire a refresh, so the listener stored in its
     * mListener field is called directly.
     */
    private static void swipe(Activity downloads) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                downloads.findViewById(R.id.swiperefresh), "mListener")).onRefresh();
        idle();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    private static void toast(int id) {
        // Compares the newest toast with the resource text.
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listIsSearchedAndATapDownloadsTheShownBook() throws Exception {
        records("Hamlet", "Shakespeare", "Walden", "Thoreau");
        write(bucket("books/Walden.txt"), "I went to the woods");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        DownloadBookList downloads = openDownloads(main);
        // Main is paused and stopped as if the download list covered it. The restart and resume at
        // the end bring it back and refresh its list.
        controller.pause().stop();
        ListView list = rows(downloads);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the record order, so k0 Hamlet is first.
        assertEquals("Shakespeare", rowText(list, 0, android.R.id.text2));

        EditText search = downloads.findViewById(R.id.search_text);
        // Search ignores case and matches either field: "SHAKES" finds Hamlet by its author and
        // "wald" finds Walden by its name.
        search.setText("SHAKES");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hamlet", rowText(list, 0, android.R.id.text1));
        search.setText("wald");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Walden", rowText(list, 0, android.R.id.text1));

        // Row 0 is now the filtered Walden row, so the tap downloads Walden and not the first
        // record.
        tap(list, 0);
        assertEquals("I went to the woods", read(new File(main.getFilesDir(), "Walden.txt")));
        // The download also stores the record's author under "author_Walden".
        assertEquals("Thoreau", main.getSharedPreferences("authors_info", 0).getString("author_Walden", null));
        toast(R.string.successful_download);

        downloads.finish();
        controller.restart().resume();
        idle();
        ListView books = (ListView) main.findViewById(R.id.books_listView);
        // Walden is looked for from the end of the list. The loop stops at row 0, so a missing
        // book fails the assertion that follows.
        int row = books.getAdapter().getCount() - 1;
        while (row > 0 && !rowText(books, row, android.R.id.text1).equals("Walden")) {
            row--;
        }
        assertEquals("Walden", rowText(books, row, android.R.id.text1));
        assertEquals("Thoreau", rowText(books, row, android.R.id.text2));
    }

    @Test
    public void downloadAsksBeforeReplacingAndToastsFailures() throws Exception {
        // Three records: one that clashes with a local book, one whose name leads out of its
        // folder, and one with no file in the bucket.
        records("RSVP method", "Anon", "../x", "A", "Ghost", "B");
        write(bucket("books/RSVP method.txt"), "new text");
        // This file sits where the "../x" name resolves from books/, so a download that followed
        // the name would find it.
        write(bucket("x.txt"), "outside text");
        Main main = startMain();
        File local = new File(main.getFilesDir(), "RSVP method.txt");
        DownloadBookList downloads = openDownloads(main);
        ListView list = rows(downloads);

        tap(list, 0);
        // A clash asks book_now_exist first. The local text and the author stay unchanged until
        // YES is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.book_now_exist), shadowOf(ask).getMessage().toString());
        assertNotEquals("new text", read(local));
        assertNull(main.getSharedPreferences("authors_info", 0).getString("author_RSVP method", null));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("new text", read(local));

        tap(list, 1);
        toast(R.string.download_error);
        // The "../x" record fails with download_error, and no x.txt appears beside the files
        // folder.
        assertFalse(new File(main.getFilesDir().getParentFile(), "x.txt").exists());
        tap(list, 2);
        toast(R.string.download_error);
        assertFalse(new File(main.getFilesDir(), "Ghost.txt").exists());

        // Breaking the database file makes the next refresh fail with db_connect_error.
        write(db(), "{not json");
        swipe(downloads);
        toast(R.string.db_connect_error);
    }

    @Test
    public void contextDeleteHidesTheRowOnly() throws Exception {
        records("Hamlet", "Shakespeare", "Walden", "Thoreau");
        write(bucket("books/Walden.txt"), "I went to the woods");
        Main main = startMain();
        DownloadBookList downloads = openDownloads(main);
        ListView list = rows(downloads);

        // Item 2 removes the row only from the shown list, since database.json still holds Hamlet.
        // Item 1 then downloads the row now at 0, which is Walden.
        contextPick(downloads, list, 0, 2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Walden", rowText(list, 0, android.R.id.text1));
        assertTrue(read(db()).contains("Hamlet"));
        contextPick(downloads, list, 0, 1);
        assertEquals("I went to the woods", read(new File(main.getFilesDir(), "Walden.txt")));
    }

    @Test
    public void uploadedBookIsListedAndDownloadsBack() throws Exception {
        String name = "To be or not to be";
        Main main = startMain();
        main.getSharedPreferences("authors_info", 0).edit().putString("author_" + name, "Shakespeare").commit();
        File local = new File(main.getFilesDir(), name + ".txt");
        String text = read(local);
        ListView books = showBooks(main);
        int row = rowText(books, 0, android.R.id.text1).equals(name) ? 0 : 1;
        // A download list built before the upload. Its adapter is kept to confirm later that the
        // closed list's adapter was not replaced.
        ActivityController<DownloadBookList> closed = Robolectric.buildActivity(DownloadBookList.class).setup();
        idle();
        ListAdapter shown = rows(closed.get()).getAdapter();
        closed.pause().stop().destroy();

        // Item 3 in Main's context menu uploads the book. The record's "lenght" field must equal
        // the word count of the trimmed text split on whitespace.
        contextPick(main, books, row, 3);
        toast(R.string.upload_success);
        JSONObject all = new JSONObject(read(db())).getJSONObject("booksInfo");
        assertEquals(1, all.length());
        assertEquals(text.trim().split("\\s+").length, all.getJSONObject(all.keys().next()).getInt("lenght"));
        // Item 2 deletes the local copy, so the later download has to bring the text back from the
        // bucket.
        contextPick(main, books, row, 2);
        assertFalse(local.exists());
        assertSame(shown, rows(closed.get()).getAdapter());

        ListView list = rows(openDownloads(main));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, rowText(list, 0, android.R.id.text1));
        assertEquals("Shakespeare", rowText(list, 0, android.R.id.text2));
        tap(list, 0);
        // The downloaded text equals the uploaded one exactly.
        assertEquals(text, read(local));
    }

    @Test
    public void failedUploadToastsAndWritesNoRecord() throws Exception {
        // A plain file stands where the bucket folder should be, so the upload is expected to fail
        // and no database.json to appear.
        write(bucket(""), "not a folder");
        Main main = startMain();
        contextPick(main, showBooks(main), 0, 3);
        toast(R.string.upload_error);
        assertFalse(db().exists());
    }
}
