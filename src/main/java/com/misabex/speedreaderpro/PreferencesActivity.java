package com.misabex.speedreaderpro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.misabex.speedreaderpro.library.settings.TextSettings;
import com.misabex.speedreaderpro.library.staticClasses.IntVars;

/**
 * The reader's settings, read from and stored through TextSettings when the screen is left; the
 * reader applies them in its onResume.
 */
public class PreferencesActivity extends AppCompatActivity {
    /**
     * The colours offered, in the order of the color_names array that the spinners show.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.GRAY, Color.WHITE};

    private EditText speed;
    private EditText textSize;
    private Spinner textColor;
    private Spinner centerLetterColor;
    private CheckBox nightMode;
    private CheckBox startStopAfterClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextSettings.setContext(getBaseContext());
        TextSettings.refreshSettings();

        speed = findViewById(R.id.pref_speed);
        textSize = findViewById(R.id.pref_text_size);
        textColor = findViewById(R.id.pref_text_color);
        centerLetterColor = findViewById(R.id.pref_center_letter_color);
        nightMode = findViewById(R.id.pref_night_mode);
        startStopAfterClick = findViewById(R.id.pref_start_stop_click);

        speed.setText(TextSettings.getTextSpeed() + "");
        textSize.setText(TextSettings.getTextSize() + "");
        textColor.setSelection(colorPosition(TextSettings.getTextColor()));
        centerLetterColor.setSelection(colorPosition(TextSettings.getCenterLetterColor()));
        nightMode.setChecked(TextSettings.isNightMode());
        startStopAfterClick.setChecked(TextSettings.isStartStopAfterClick());
    }

    /**
     * The spinner row of a colour; a colour that isn't offered shows the first row.
     */
    private static int colorPosition(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A speed outside MIN_SPEED..MAX_SPEED is brought to the nearest limit; a field left empty
        // keeps the stored value.
        try {
            TextSettings.setTextSpeed(Math.max(IntVars.MIN_SPEED,
                    Math.min(IntVars.MAX_SPEED, Integer.parseInt(speed.getText().toString()))));
        } catch (NumberFormatException ignored) {
        }
        try {
            TextSettings.setTextSize(Integer.parseInt(textSize.getText().toString()));
        } catch (NumberFormatException ignored) {
        }
        TextSettings.setTextColor(COLORS[textColor.getSelectedItemPosition()]);
        TextSettings.setCenterLetterColor(COLORS[centerLetterColor.getSelectedItemPosition()]);
        TextSettings.setNightMode(nightMode.isChecked());
        TextSettings.setStartStopAfterClick(startStopAfterClick.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
