/*
 * Robolectric tests of Main's start-up. The first run writes the two default books, opens RSVP
 * method with its first word split over three views, and starts WelcomeActivity. A missing last
 * book falls back to the other stored one. The welcome pages step through four headings once and
 * are not started again.
 */
package com.misabex.speedreaderpro;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misabex.speedreaderpro.library.settings.TextSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void firstStartWritesDefaultBooksAndShowsTheFirstWord() {
        // Built directly without idle(), so only what setup() runs synchronously is checked.
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(new File(main.getFilesDir(), "RSVP method.txt").exists());
        assertTrue(new File(main.getFilesDir(), "To be or not to be.txt").exists());
        assertEquals("RSVP method", main.getTitle().toString());
        TextView center = main.findViewById(R.id.center_letter);
        TextView left = main.findViewById(R.id.left_part);
        TextView right = main.findViewById(R.id.right_part);
        // The shown word is the default text's first whitespace-separated token, split into the
        // part before, the centre letter and the part after.
        String firstWord = main.getString(R.string.default_book_text).trim().split("\\s+")[0];
        assertEquals(firstWord, left.getText() + "" + center.getText() + right.getText());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    }

    @Test
    public void lastBookGoneOpensTheFirstStoredBook() {
        Main first = TestSupport.startMain();
        // Deleting the remembered book's file before a second start forces the fallback.
        first.deleteFile("RSVP method.txt");
        Main main = TestSupport.startMain();

        assertEquals("To be or not to be", main.getTitle().toString());
        // The fallback is also saved as the new last book.
        assertEquals("To be or not to be", TextSettings.getLastBookName());
    }

    @Test
    public void welcomePagesShowInOrderThenNeverAgain() {
        Main main = TestSupport.startMain();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The first child of the content frame is the page; its child 0 is the heading and child 3
        // the button that advances.
        ViewGroup page = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        int[] headings = {R.string.screen_first_head, R.string.screen_second_head,
                R.string.screen_third_head, R.string.screen_four_head};

        for (int heading : headings) {
            assertFalse(welcome.isFinishing());
            assertEquals(welcome.getString(heading), ((TextView) page.getChildAt(0)).getText().toString());
            page.getChildAt(3).performClick();
        }

        assertTrue(welcome.isFinishing());
        // A fresh Main starts nothing, so the welcome pages stay done across starts.
        assertNull(shadowOf(TestSupport.startMain()).getNextStartedActivity());
    }
}
