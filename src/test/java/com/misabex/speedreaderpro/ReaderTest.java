/*
 * Robolectric tests of Main's reader. They cover play and pause from the button, a tap on the text
 * and the menu; the speed limits; seek bar and menu moves, with the position kept per book; the
 * end of text and the rate prompt; pausing and resuming around the drawer; and play on a book that
 * failed to load. Words advance in wall-clock time, so tests put text_speed into the default
 * preferences before start and poll with waitFor, which sleeps and idles the main looper. The
 * shown word is the left part, centre letter and right part joined, and the position is the count
 * before " / " in the progress text.
 */
package com.misabex.speedreaderpro;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.misabex.speedreaderpro.library.settings.TextSettings;

import java.io.File;
import java.util.function.BooleanSupplier;

import static com.misabex.speedreaderpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Test
    public void buttonTextTapAndMenuPlayAndPauseWordsWithTheCentreLetterColoured() throws Exception {
        // 300 a minute: a word each 200 ms, so the 128 words cannot run out during the test
        prefs().edit().putInt("text_speed", 300).putInt("center_letter_color", 0xFF00AA00).commit();
        Main m = startMain();
        click(m, R.id.start_pause_button);
        assertPlaying(m, true);
        // At 300 a minute, a count of four comes after well under a second, which shows playback
        // advancing.
        waitFor(() -> position(m) >= 4);
        int n = position(m);
        assertEquals(n + " / " + words(m).length, text(m, R.id.text_progress));
        // While playing, the bar's progress equals the 1-based count n, and the shown word is
        // words[n - 1].
        assertEquals(n, seekBar(m).getProgress());
        assertEquals(words(m)[n - 1], word(m));
        assertEquals(0xFF00AA00, ((TextView) m.findViewById(R.id.center_letter)).getCurrentTextColor());
        click(m, R.id.start_pause_button);
        assertStopped(m);

        // With default settings, a tap on the text area also toggles playback; SettingsTest turns
        // this off.
        click(m, R.id.linear_with_text);
        assertPlaying(m, true);
        // Waiting past n + 1 shows that the tap restarted the ticks.
        waitFor(() -> position(m) > n + 1);
        clickMenu(m, R.id.action_start_pause);
        assertStopped(m);
    }

    @Test
    public void speedButtonsStepBy10AndStoreItWithin10To1500() {
        // 1490 + 10 reaches the 1500 cap, and a second press stays there.
        prefs().edit().putInt("text_speed", 1490).commit();
        // Kept as a controller so the same Main can be paused and resumed below.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        Main m = c.get();
        idle();
        pressSpeed(m, R.id.speed_plus_button, 1500);
        pressSpeed(m, R.id.speed_plus_button, 1500);
        // A stored 20 is picked up after pause and resume; 20 - 10 gives the floor of 10, and the
        // next press stays at 10.
        prefs().edit().putInt("text_speed", 20).commit();
        c.pause().resume();
        pressSpeed(m, R.id.speed_minus_button, 10);
        pressSpeed(m, R.id.speed_minus_button, 10);
    }

    @Test
    public void seekBarAndMenuMoveThePositionWhichIsKeptWhenTheBookIsOpenedAgain() {
        Main m = startMain();
        String[] w = words(m);
        // A drag to 5 shows w[5] and counts it as 6 of the total: after a drag, progress is a
        // 0-based index and the text is 1-based.
        drag(m, 5);
        assertEquals(w[5], word(m));
        assertEquals("6 / " + w.length, text(m, R.id.text_progress));
        clickMenu(m, R.id.action_move_to_end);
        // The end is the last index, total - 1.
        assertEquals(w.length - 1, seekBar(m).getProgress());
        assertEquals(w[w.length - 1], word(m));
        clickMenu(m, R.id.action_move_to_start);
        assertEquals(0, seekBar(m).getProgress());
        assertEquals(w[0], word(m));

        drag(m, 8);
        // Opening the other book and then this one again restores index 8.
        openBook(m, "To be or not to be");
        openBook(m, "RSVP method");
        assertEquals(w[8], word(m));
        assertEquals("9 / " + w.length, text(m, R.id.text_progress));

        // a stored position past the end, as after the book was cut short
        m.getSharedPreferences("fileCurrentPositions", 0).edit().putInt("currentPosition_RSVP method", w.length + 5).commit();
        prefs().edit().putInt("center_letter_color", 0xFF00AA00).commit();
        // Start-up with that position still gets as far as colouring the centre letter from the
        // preferences.
        assertEquals(0xFF00AA00, ((TextView) startMain().findViewById(R.id.center_letter)).getCurrentTextColor());
    }

    @Test
    public void endOfTextToastsRewindsAndEvery7thEndAsksToRateTheApp() throws Exception {
        // the default 60 a minute: a second between words, so the end is handled before another tick
        SharedPreferences counter = RuntimeEnvironment.getApplication().getSharedPreferences("rate_this_app", 0);
        // Starting from 5, one end makes 6 with no dialog, and the 7th end shows the rate prompt.
        counter.edit().putInt("total_count", 5).commit();
        Main m = startMain();
        String[] w = words(m);
        clickMenu(m, R.id.action_move_to_end);
        click(m, R.id.start_pause_button);
        waitFor(() -> ShadowToast.showedToast("End of text !"));
        // Reaching the end stops playback.
        assertPlaying(m, false);
        assertEquals(6, counter.getInt("total_count", 0));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // rewound: play shows the first word at once
        click(m, R.id.start_pause_button);
        assertEquals(0, seekBar(m).getProgress());
        assertEquals(w[0], word(m));
        click(m, R.id.start_pause_button);

        // A drag onto the last index also counts as an end: 6 becomes 7 and the prompt appears.
        drag(m, w.length - 1);
        assertEquals(7, counter.getInt("total_count", 0));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(m.getString(R.string.rate_app_alert), ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        rate.dismiss();
        // One drag passing 0 and ending on the last index counts once, to 8, and brings no second
        // dialog.
        drag(m, 0, w.length - 1);
        assertEquals(8, counter.getInt("total_count", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void openDrawerPausesReadingAndClosingResumesOnlyWhatWasPlaying() throws Exception {
        prefs().edit().putInt("text_speed", 300).commit();
        Main m = startMain();
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        // Opened and closed without animation, so the state changes at once.
        drawer.openDrawer(Gravity.START, false);
        drawer.closeDrawer(Gravity.START, false);
        // Nothing was playing, so closing must not start it.
        assertPlaying(m, false);

        click(m, R.id.start_pause_button);
        drawer.openDrawer(Gravity.START, false);
        assertStopped(m);
        drawer.closeDrawer(Gravity.START, false);
        assertPlaying(m, true);
        int n = position(m);
        waitFor(() -> position(m) > n);
        click(m, R.id.start_pause_button);
    }

    @Test
    public void menuPlayOfABookThatFailedToLoadOnlyToasts() {
        // A directory in place of the book's file makes its read fail.
        new File(startMain().getFilesDir(), "Unreadable.txt").mkdir();
        // Set before the next start, so this is the book Main opens.
        TextSettings.setLastBookName("Unreadable");
        Main m = startMain();
        clickMenu(m, R.id.action_start_pause);
        assertPlaying(m, false);
        assertEquals(m.getString(R.string.file_load_error), ShadowToast.getTextOfLatestToast());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String[] words(Main m) {
        return m.getString(R.string.default_book_text).trim().split("\\s+");
    }

    private static String text(Main m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private static String word(Main m) {
        return text(m, R.id.left_part) + text(m, R.id.center_letter) + text(m, R.id.right_part);
    }

    private static int position(Main m) {
        // The count before " / " is 1-based.
        return Integer.parseInt(text(m, R.id.text_progress).split(" / ")[0]);
    }

    private static SeekBar seekBar(Main m) {
        return m.findViewById(R.id.seekBar);
    }

    private static void click(Main m, int id) {
        m.findViewById(id).performClick();
    }

    private static void pressSpeed(Main m, int button, int expected) {
        click(m, button);
        assertEquals(expected + "", text(m, R.id.textView3));
        assertEquals(expected, prefs().getInt("text_speed", 0));
    }

    private static void assertPlaying(Main m, boolean playing) {
        ImageButton b = m.findViewById(R.id.start_pause_button);
        // The icon's source resource tells play from pause: the pause icon shows while playing.
        assertEquals(playing ? R.drawable.pause : R.drawable.play, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    /** No word comes in two ticks' time. */
    private static void assertStopped(Main m) throws InterruptedException {
        assertPlaying(m, false);
        // waitFor with a true condition just sleeps 20 ms and idles once, running a tick that was
        // already due.
        waitFor(() -> true);
        int n = position(m);
        // 400 ms is two ticks at 300 a minute, the speed used wherever this check runs.
        Thread.sleep(400);
        idle();
        assertEquals(n, position(m));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // A do-while, so there is at least one sleep and idle even when the condition already
        // holds, unlike the check-first loop in ImportTest.
        do {
            Thread.sleep(20);
            idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (!condition.getAsBoolean());
    }

    /**
     * Acts as one user drag: a start, an onProgressChanged from each setProgress, then a stop, so
     * several positions still give one start and one stop.
     */
    private static void drag(Main m, int... positions) {
        SeekBar bar = seekBar(m);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        for (int p : positions) bar.setProgress(p);
        l.onStopTrackingTouch(bar);
    }

    private static void openBook(Main m, String name) {
        ListView list = showBooks(m);
        // The list holds the two default books; row 0 is clicked if its name matches, otherwise
        // row 1.
        list.performItemClick(null, rowText(list, 0, android.R.id.text1).equals(name) ? 0 : 1, 0);
        idle();
    }
}
