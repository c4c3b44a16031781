/*
 * Robolectric tests of book import in Main. Each test opens the books list from the drawer, hands
 * Main a chosen file as the picker's result under request code 100, and then checks three things:
 * the text copy in the app's files folder, the list rows and the toasts. Conversion can finish
 * after the main looper has gone idle, so waitFor polls with short sleeps and keeps idling the
 * looper until the copy, the row or the toast shows up. Inputs are written to the cache folder,
 * and copies are read back with the default charset.
 */
package com.misabex.speedreaderpro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ListView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.misabex.speedreaderpro.TestSupport.idle;
import static com.misabex.speedreaderpro.TestSupport.rowText;
import static com.misabex.speedreaderpro.TestSupport.showBooks;
import static com.misabex.speedreaderpro.TestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void openFileAsksForStorageThenStoresThePickedTxtAndListsIt() throws Exception {
        Main main = startMain();
        ListView list = showBooks(main);
        // The source sits in the cache folder, apart from the files folder where the copy must
        // appear under the same base name.
        File picked = write(main, "Night notes.txt", "Alpha beta gamma delta".getBytes());
        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // the welcome screen

        // Before the grant, the button is expected only to ask for READ_EXTERNAL_STORAGE, with
        // Main's own request-code constant.
        main.findViewById(R.id.open_file_button).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Main.StringVars.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_MEMORY, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // One started-for-result entry carries the permission request's code.
        assertEquals(asked.requestCode, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult()); // no picker before the grant

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow application is granted the permission first, so any permission check Main
        // makes during the callback also passes.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the picker's request code, which pick() reuses.
        assertEquals(100, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        final File copy = new File(main.getFilesDir(), "Night notes.txt");
        // The copy appears asynchronously, so the test polls rather than asserting at once.
        waitFor(() -> copy.exists());
        assertEquals("Alpha beta gamma delta", stored(copy));
        // Three rows: the two default books written on first start, plus the import, listed
        // without its .txt suffix.
        assertEquals(3, rowNames(list).size());
        assertTrue(rowNames(list).contains("Night notes"));
        assertEquals(main.getString(R.string.books_create_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fb2IsDecodedWithItsDeclaredEncodingAndPdfGivesEveryPage() throws Exception {
        Main main = startMain();
        ListView list = showBooks(main);
        String prolog = "<?xml version=\"1.0\" encoding=\"windows-1251\" standalone=\"yes\"?>";
        String body = "<FictionBook><body><p>Привет, мир! Съешь ещё этих булок.</p></body></FictionBook>";
        pick(main, write(main, "skazka.fb2", (prolog + "\n" + body + "\n").getBytes("windows-1251")));
        // An fb2 source is stored with a .txt suffix under its base name.
        final File fb2Copy = new File(main.getFilesDir(), "skazka.txt");
        waitFor(() -> fb2Copy.exists());
        // The newline after the prolog and the trailing one are gone: the expected copy is the
        // lines joined with nothing between them.
        assertEquals(prolog + body, stored(fb2Copy));

        File pdf = new File(main.getCacheDir(), "manual.pdf");
        Document document = new Document();
        // iText builds a real PDF, and newPage puts the second paragraph on page two.
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Opening page words"));
        document.newPage();
        document.add(new Paragraph("Closing page words"));
        document.close();
        pick(main, pdf);
        final File pdfCopy = new File(main.getFilesDir(), "manual.txt");
        // The test also waits for the row, since the row count below must see both imports listed.
        waitFor(() -> pdfCopy.exists() && rowNames(list).contains("manual"));
        String text = stored(pdfCopy);
        assertTrue(text, text.contains("Opening page words"));
        assertTrue(text, text.contains("Closing page words"));
        assertTrue(rowNames(list).contains("skazka"));
        // Four rows: the two defaults, skazka and manual.
        assertEquals(4, rowNames(list).size());
    }

    @Test
    public void otherSuffixUnreadableFileOrFb2WithoutEncodingToastsAndStoresNothing() throws Exception {
        Main main = startMain();
        ListView list = showBooks(main);
        String loadError = main.getString(R.string.file_load_error);

        // Counts below are relative to this baseline, whatever start-up showed.
        int toasts = ShadowToast.shownToastCount();
        pick(main, write(main, "letter.doc", "Dear reader, hello there".getBytes()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // An unsupported suffix is rejected before idle() returns, with a fixed English message
        // rather than a string resource.
        assertEquals("Please, choose the PDF, TXT or FB2 file !", ShadowToast.getTextOfLatestToast());

        byte[] plain = "<?xml version=\"1.0\"?>\n<FictionBook><p>No charset here</p></FictionBook>\n".getBytes();
        pick(main, write(main, "bare.fb2", plain));
        // nextToast(toasts + 1) waits for the second new toast, the one for bare.fb2.
        assertEquals(loadError, nextToast(toasts + 1));

        pick(main, new File(main.getCacheDir(), "missing.txt"));
        assertEquals(loadError, nextToast(toasts + 2));

        // a provider row without a file path
        Uri doc = Uri.parse("content://docs/notes.txt");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_display_name"));
        row.setResults(new Object[][]{{"notes.txt"}});
        shadowOf(main.getContentResolver()).setCursor(doc, row);
        // Called without idle(); nextToast does the idling while it waits.
        main.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(loadError, nextToast(toasts + 3));

        assertFalse(new File(main.getFilesDir(), "letter.txt").exists());
        assertFalse(new File(main.getFilesDir(), "bare.txt").exists());
        assertFalse(new File(main.getFilesDir(), "missing.txt").exists());
        // Only the two default books are still listed.
        assertEquals(2, rowNames(list).size());
    }

    /** The picker's answer, as Main gets it after the user chose the file. */
    private static void pick(Main main, File file) {
        // Uses the picker's request code 100; idle() runs what Main posts at once, and callers
        // await slower work.
        main.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static File write(Main main, String name, byte[] bytes) throws Exception {
        File file = new File(main.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The copy is written with String.getBytes(), the default charset. */
    private static String stored(File copy) throws Exception {
        return new String(Files.readAllBytes(copy.toPath()));
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, android.R.id.text1));
        }
        return names;
    }

    private static String nextToast(int shownBefore) throws Exception {
        // shownBefore is the count already seen, so this waits for at least one more toast and
        // returns the newest text; if two arrive together, only the last is returned.
        waitFor(() -> ShadowToast.shownToastCount() > shownBefore);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round sleeps 20 ms, then idles the main looper so results posted
        // from other threads get delivered.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any sleep, so one that already holds returns after a
        // single idle.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        // A last idle flushes work posted along with the awaited change.
        idle();
    }
}
