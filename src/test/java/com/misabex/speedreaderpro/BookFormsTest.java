/*
 * Robolectric tests for Main's book forms, starting from the two books that TestSupport.startMain
 * provides. They add a book through CreateNewFile (request code 1), edit one (code 0), make a fast
 * book through FastBookOpen (code 10) and delete from the list's context menu. Each form is built
 * from the intent Main started, and its result is handed back to Main through deliver. The tests
 * check the stored text files, the list rows, toasts and the dialogs the forms raise. RSVP is the
 * book open in the reader, so edit and delete refuse it.
 */
package com.misabex.speedreaderpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.misabex.speedreaderpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class BookFormsTest {
    /**
     * The two books of the starting state.
     */
    private static final String HAMLET = "To be or not to be", RSVP = "RSVP method";
    /**
     * Short names for the form views and dialog buttons the tests press.
     */
    private static final int NAME = R.id.edit_enter_bookName, AUTHOR = R.id.edit_enter_author, TEXT = R.id.fast_text,
            SAVE = R.id.button_apply_add_book, READ = R.id.fast_read_button, CLEAR = R.id.fast_clear_button,
            NO = AlertDialog.BUTTON_NEGATIVE, YES = AlertDialog.BUTTON_POSITIVE;

    @Test
    public void addBookStoresCollapsedTextAndAuthorAndListsIt() throws Exception {
        Main main = startMain();
        ListView list = showBooks(main);
        // The clip has leading, doubled and trailing spaces and a blank line, so the stored text
        // shows them collapsed to single spaces and trimmed.
        String clip = clip(main, "  Call me\n\n Ishmael.   Some years ago ");
        clickMenu(main, R.id.action_add_book);
        IntentForResult add = startedForResult(main);
        // Adding uses request code 1, unlike edit's 0 and the fast book's 10.
        assertEquals(1, add.requestCode);
        CreateNewFile form = build(CreateNewFile.class, add);
        type(form, NAME, "Moby Dick");
        type(form, AUTHOR, "Melville");
        type(form, TEXT, "draft");
        // Paste replaces "draft" with the clip instead of appending to it, as the equality shows.
        click(form, R.id.paste_button);
        assertEquals(clip, text(form, TEXT));
        click(form, CLEAR);
        assertEquals("", text(form, TEXT));
        click(form, R.id.paste_button);
        // Save writes the file before the result is delivered, so the file is checked while the
        // list still has two rows.
        click(form, SAVE);

        assertTrue(form.isFinishing());
        assertEquals("Call me Ishmael. Some years ago", stored(main, "Moby Dick"));
        // The third row shows up only once the result reaches Main.
        deliver(main, add, form);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Melville", rowText(list, position(list, "Moby Dick"), android.R.id.text2));
    }

    @Test
    public void editFillsTheFormAndOverwritesButNotTheBookBeingRead() throws Exception {
        Main main = startMain();
        // Authors are kept in the authors_info preferences under "author_" plus the book name. The
        // edit form is expected to load "Shakespeare" from there.
        main.getSharedPreferences("authors_info", 0).edit().putString("author_" + HAMLET, "Shakespeare").commit();
        ListView list = showBooks(main);
        contextMenu(list, RSVP, R.string.edit);
        // Editing the book being read only shows a toast and starts nothing, so the next started
        // activity is the Hamlet edit.
        assertEquals(main.getString(R.string.now_you_read), getTextOfLatestToast());

        contextMenu(list, HAMLET, R.string.edit);
        IntentForResult edit = startedForResult(main);
        assertEquals(0, edit.requestCode);
        CreateNewFile form = build(CreateNewFile.class, edit);
        assertEquals(HAMLET, text(form, NAME));
        assertEquals("Shakespeare", text(form, AUTHOR));
        // Both sides are trimmed, so only the body of the text has to match.
        assertEquals(stored(main, HAMLET).trim(), text(form, TEXT).trim());
        type(form, AUTHOR, "W. Shakespeare");
        type(form, TEXT, "Whether 'tis   nobler in the mind");
        click(form, SAVE);
        // The three spaces become one, the same collapsing as when adding. The file keeps its book
        // name although the author changed.
        assertEquals("Whether 'tis nobler in the mind", stored(main, HAMLET));
        deliver(main, edit, form);
        // Still two rows: the edit overwrote the book instead of adding one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("W. Shakespeare", rowText(list, position(list, HAMLET), android.R.id.text2));
    }

    @Test
    public void deleteRemovesTheBookButNeverTheOneBeingReadOrTheLastOne() {
        Main main = startMain();
        ListView list = showBooks(main);
        contextMenu(list, RSVP, R.string.delete);
        assertEquals(main.getString(R.string.now_you_read), getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        contextMenu(list, HAMLET, R.string.delete);
        assertFalse(new File(main.getFilesDir(), HAMLET + ".txt").exists());
        assertEquals(1, list.getAdapter().getCount());

        // With one book left, the last_book message is shown instead of now_you_read, even though
        // RSVP is also the book being read.
        contextMenu(list, RSVP, R.string.delete);
        assertEquals(main.getString(R.string.last_book), getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void fastBookTakesTheClipboardAndOpensInTheReader() throws Exception {
        Main main = startMain();
        showBooks(main);
        // The first two words of the clip give the suggested name "Call me ...".
        clip(main, "  Call me Ishmael.  Some years ago ");
        clickMenu(main, R.id.action_add_fast_book);
        IntentForResult fast = startedForResult(main);
        assertEquals(10, fast.requestCode);
        FastBookOpen form = build(FastBookOpen.class, fast);
        assertEquals("Call me ...", text(form, R.id.fast_name));
        click(form, READ);
        // The fast book is stored under its suggested name with the same whitespace collapsing,
        // and once delivered it opens in the reader with that name as title.
        assertEquals("Call me Ishmael. Some years ago", stored(main, "Call me ..."));
        deliver(main, fast, form);
        assertEquals("Call me ...", main.getTitle().toString());
    }

    @Test
    public void formsRefuseAnEmptyNameOrTextAndAskBeforeLeaving() {
        Main main = startMain();
        showBooks(main);
        clickMenu(main, R.id.action_add_book);
        CreateNewFile form = build(CreateNewFile.class, startedForResult(main));
        // A missing name, and then an empty text, each raise the data_uncorrected dialog;
        // answering NO keeps the form open.
        type(form, TEXT, "Some text here");
        click(form, SAVE);
        answer(form, R.string.data_uncorrected, NO);
        type(form, NAME, "Draft");
        type(form, TEXT, "");
        click(form, SAVE);
        answer(form, R.string.data_uncorrected, NO);
        // A name with a slash gets past the field checks but fails when written, giving the
        // write_error toast.
        type(form, NAME, "Drafts/one");
        type(form, TEXT, "Some text here");
        click(form, SAVE);
        assertEquals(form.getString(R.string.write_error), getTextOfLatestToast());
        // Back and the home button both ask exit_save_dialog: NO keeps the form open, YES finishes
        // it with RESULT_OK.
        form.onBackPressed();
        answer(form, R.string.exit_save_dialog, NO);
        assertFalse(form.isFinishing());
        shadowOf(form).clickMenuItem(android.R.id.home);
        answer(form, R.string.exit_save_dialog, YES);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        clip(main, "Hello world again");
        clickMenu(main, R.id.action_add_fast_book);
        FastBookOpen fast = build(FastBookOpen.class, startedForResult(main));
        // The fast form's toasts are compared as literal strings, not resources.
        click(fast, CLEAR);
        click(fast, READ);
        assertEquals("Uncorrected text !", getTextOfLatestToast());
        type(fast, TEXT, "Hello world again");
        type(fast, R.id.fast_name, "");
        click(fast, READ);
        assertEquals("Uncorrected name !", getTextOfLatestToast());
        type(fast, R.id.fast_name, "Hello/world ...");
        click(fast, READ);
        assertEquals("Write error !", getTextOfLatestToast());
        fast.onBackPressed();
        answer(fast, R.string.exit_save_dialog, YES);
        // The fast form leaves with result code 11 after YES, not RESULT_OK.
        assertEquals(11, shadowOf(fast).getResultCode());
        // Only the two starting books are on disk, so none of the refused or failed attempts in
        // either form wrote a file.
        assertEquals(2, main.getFilesDir().list().length);
    }

    /** Skips the welcome screen, started plainly (code -1). */
    private static IntentForResult startedForResult(Main main) {
        // Loops past every plainly started entry and returns null when nothing was started for a
        // result.
        IntentForResult next;
        do next = shadowOf(main).getNextStartedActivityForResult(); while (next != null && next.requestCode < 0);
        return next;
    }

    private static <T extends Activity> T build(Class<T> form, IntentForResult started) {
        // setup runs the form through create and resume, so it has read its intent and filled its
        // views before the test types.
        return Robolectric.buildActivity(form, started.intent).setup().get();
    }

    private static void deliver(Main main, IntentForResult started, Activity form) {
        // The original intent is handed back with no data. Robolectric matches it to its request
        // code, so Main sees the code the form was started with, together with the form's result
        // code.
        shadowOf(main).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        idle();
    }

    private static void contextMenu(ListView list, String book, int action) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        list.getChildAt(position(list, book) - list.getFirstVisiblePosition()).performLongClick();
        idle();
        // The context menu shows as a dialog whose rows are MenuItems. The row whose title equals
        // the action's string is clicked.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(list.getContext().getString(action)))
                items.performItemClick(null, i, i);
        idle();
    }

    private static void answer(Activity form, int message, int button) {
        idle();
        // The newest dialog must be showing and carry the expected message before the button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(form.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    private static int position(ListView list, String book) {
        // Returns the first row whose text1 equals the book, and fails the test when no row does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (rowText(list, i, android.R.id.text1).equals(book)) return i;
        throw new AssertionError("no row " + book);
    }

    private static String clip(Context c, String text) {
        ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
        return text;
    }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static void type(Activity a, int id, String value) { ((TextView) a.findViewById(id)).setText(value); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String stored(Context c, String book) throws Exception {
        // Reads the whole file with no trimming, so exact whitespace is checked.
        return new String(Files.readAllBytes(new File(c.getFilesDir(), book + ".txt").toPath()));
    }
}
