/*
 * Robolectric test of the settings round trip. Main's menu starts PreferencesActivity, which is
 * then built from that intent, edited through its views and left with back. Main is then restarted
 * and resumed and must show every stored value. A speed typed beyond range is stored and shown as
 * 1500, the top of the range ReaderTest checks.
 */
package com.misabex.speedreaderpro;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.misabex.speedreaderpro.TestSupport.clickMenu;
import static com.misabex.speedreaderpro.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changedSettingsAreStoredAndShownByTheReader() {
        // A controller keeps the same Main to stop and later restart, as when the user goes to
        // settings and comes back.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        idle();
        clickMenu(main, R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped before the settings screen is built, the order a real switch
        // of activities follows.
        controller.pause().stop();

        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        PreferencesActivity screen = settings.get();
        ((EditText) screen.findViewById(R.id.pref_speed)).setText("5000");
        ((EditText) screen.findViewById(R.id.pref_text_size)).setText("30");
        ((Spinner) screen.findViewById(R.id.pref_text_color)).setSelection(5);
        ((Spinner) screen.findViewById(R.id.pref_center_letter_color)).setSelection(2);
        ((CheckBox) screen.findViewById(R.id.pref_night_mode)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.pref_start_stop_click)).setChecked(false);
        // The edits are expected to be stored when back is pressed; the settings activity is then
        // torn down before Main returns.
        screen.onBackPressed();
        settings.pause().stop().destroy();
        // Restart and resume make Main read the preferences again.
        controller.restart().resume();
        idle();

        assertEquals(1500, PreferenceManager.getDefaultSharedPreferences(main).getInt("text_speed", 0));
        assertEquals("1500", ((TextView) main.findViewById(R.id.textView3)).getText().toString());
        // The 30 entered comes back as a text size of 30.
        assertEquals(30f, ((TextView) main.findViewById(R.id.center_letter)).getTextSize(), 0f);
        // Spinner position 5 is expected to give white text, and position 2 a blue centre letter.
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.left_part)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) main.findViewById(R.id.center_letter)).getCurrentTextColor());
        View reader = ((ViewGroup) main.findViewById(R.id.main_context)).getChildAt(0);
        // Night mode paints the reader's background black.
        assertEquals(Color.BLACK, ((ColorDrawable) reader.getBackground()).getColor());
        ImageButton startPause = main.findViewById(R.id.start_pause_button);
        // With tap-to-start unchecked, a tap on the text leaves the play icon in place.
        main.findViewById(R.id.linear_with_text).performClick();
        assertEquals(R.drawable.play, shadowOf(startPause.getDrawable()).getCreatedFromResId());
    }
}
