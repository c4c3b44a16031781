/*
 * Holds the reader's display settings in static fields that are mirrored in the default shared
 * preferences. setContext must be called before refreshSettings, and refreshSettings before any
 * setter or refreshAndWriteSpeed, because all of them edit through the sp preferences it assigns.
 * Every setter commits its value synchronously and then updates the field, so refreshSettings also
 * writes each loaded value straight back. Speed changes made by speedMinus or speedPlus stay in
 * memory until refreshAndWriteSpeed stores them.
 */
package com.misabex.speedreaderpro.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.misabex.speedreaderpro.library.staticClasses.BooleanVars;
import com.misabex.speedreaderpro.library.staticClasses.IntVars;

public class TextSettings {
    private static Context context;
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    /**
     * Declared volatile, so writes to the speed are visible to other threads without locking.
     */
    private static volatile int textSpeed;
    private static int textSize;
    private static int textColor;
    private static int centerLetterColor;
    private static boolean nightMode;
    private static String lastBookName;
    private static boolean startStopAfterClick;

    /**
     * A null context is ignored and leaves any earlier context in place; the result tells whether
     * the context was stored.
     */
    public static boolean setContext(Context con){
        boolean b=false;
        if(con==null)b=false;
        else{
            context=con;
            b=true;
        }
        return b;
    }

    /**
     * Returns false and changes nothing when no context is set. Missing keys fall back to the
     * IntVars and BooleanVars defaults, or to "RSVP method" for the last book.
     */
    public static boolean refreshSettings(){
        boolean b=false;
        if(context!=null){
            // sp must be assigned before the setters below, since each one edits through it.
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            setTextSpeed(sp.getInt("text_speed", IntVars.DEF_VALUE_SPEED));
            setTextSize(sp.getInt("text_size", IntVars.DEF_VALUE_TEXT_SIZE));
            setTextColor(sp.getInt("text_color", IntVars.DEF_VALUE_TEXT_COLOR));
            setCenterLetterColor(sp.getInt("center_letter_color", IntVars.DEF_VALUE_CENTER_LETTER_COLOR));
            setNightMode(sp.getBoolean("is_night_mode", BooleanVars.DEF_VALUE_NIGHT_MODE));
            setLastBookName(sp.getString("last_book", "RSVP method"));
            setStartStopAfterClick(sp.getBoolean("start_stop_as_click", BooleanVars.DEF_VALUE_START_STOP_CLICK));

            b=true;
        }
        return b;
    }

    public static void speedMinus(){
        // Steps down and then rounds toward zero to a multiple of SPEED_STEP, so with a step of 10
        // a speed of 65 becomes 55 and then 50. A result below MIN_SPEED is raised to it.
        textSpeed -= IntVars.SPEED_STEP;
        textSpeed = (textSpeed / IntVars.SPEED_STEP) * IntVars.SPEED_STEP;

        if (textSpeed < IntVars.MIN_SPEED)
            textSpeed = IntVars.MIN_SPEED;
    }

    public static void speedPlus(){
        // Snaps the same way upward: 65 becomes 75 and then 70, and anything above MAX_SPEED is
        // capped at it.
        textSpeed += IntVars.SPEED_STEP;
        textSpeed = (textSpeed / IntVars.SPEED_STEP) * IntVars.SPEED_STEP;

        if (textSpeed > IntVars.MAX_SPEED)
            textSpeed = IntVars.MAX_SPEED;
    }

    /**
     * Persists only the current speed, and needs refreshSettings to have set sp first.
     */
    public static void refreshAndWriteSpeed()
    {
        editor = sp.edit();
        editor.putInt("text_speed", textSpeed);
        editor.commit();
    }

    public static int getTextSpeed() {
        return textSpeed;
    }

    public static int getTextSize() {
        return textSize;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getCenterLetterColor() {
        return centerLetterColor;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /**
     * Unlike the other setters, this stores the field first and then writes it through
     * refreshAndWriteSpeed. The value is kept as given, without the MIN_SPEED and MAX_SPEED clamp.
     */
    public static void setTextSpeed(int textSpeed) {
        TextSettings.textSpeed = textSpeed;
        refreshAndWriteSpeed();
    }

    public static void setTextSize(int textSize) {
        editor = sp.edit();
        editor.putInt("text_size", textSize);
        editor.commit();
        TextSettings.textSize = textSize;
    }

    public static void setTextColor(int textColor) {
        editor = sp.edit();
        editor.putInt("text_color", textColor);
        editor.commit();
        TextSettings.textColor = textColor;
    }

    public static void setCenterLetterColor(int centerLetterColor) {
        editor = sp.edit();
        editor.putInt("center_letter_color", centerLetterColor);
        editor.commit();
        TextSettings.centerLetterColor = centerLetterColor;
    }

    public static void setNightMode(boolean nightMode) {
        editor=sp.edit();
        editor.putBoolean("is_night_mode", nightMode);
        editor.commit();
        TextSettings.nightMode = nightMode;
    }

    public static String getLastBookName() {
        return lastBookName;
    }

    public static void setLastBookName(String lastBookName) {
        editor=sp.edit();
        editor.putString("last_book", lastBookName);
        editor.commit();
        TextSettings.lastBookName = lastBookName;
    }

    public static boolean isStartStopAfterClick() {
        return startStopAfterClick;
    }

    public static void setStartStopAfterClick(boolean startStopAfterClick) {
        editor=sp.edit();
        editor.putBoolean("start_stop_as_click", startStopAfterClick);
        editor.commit();
        TextSettings.startStopAfterClick = startStopAfterClick;
    }
}
