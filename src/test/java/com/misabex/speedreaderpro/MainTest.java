package com.misabex.speedreaderpro;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void firstStartWritesDefaultBooksAndShowsTheFirstWord() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertTrue(new File(main.getFilesDir(), "RSVP method.txt").exists());
        assertTrue(new File(main.getFilesDir(), "To be or not to be.txt").exists());
        assertEquals("RSVP method", main.getTitle().toString());
        TextView center = main.findViewById(R.id.center_letter);
        TextView left = main.findViewById(R.id.left_part);
        TextView right = main.findViewById(R.id.right_part);
        String firstWord = main.getString(R.string.default_book_text).trim().split("\\s+")[0];
        assertEquals(firstWord, left.getText() + "" + center.getText() + right.getText());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    }
}
