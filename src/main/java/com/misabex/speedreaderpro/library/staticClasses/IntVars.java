/*
 * Holds the speed bounds and step, plus the fallback values TextSettings uses for missing speed,
 * text size and color preferences.
 */
package com.misabex.speedreaderpro.library.staticClasses;

import android.graphics.Color;

public class IntVars {
    //Speed
    public static final int MIN_SPEED = 10;
    public static final int MAX_SPEED = 1500;
    public static final int SPEED_STEP = 10;
    public static final int DEF_VALUE_SPEED = 60;

    //Text Size
    public static final int DEF_VALUE_TEXT_SIZE = 20;

    //Text Color
    public static final int DEF_VALUE_TEXT_COLOR = Color.BLACK;
    public static final int DEF_VALUE_CENTER_LETTER_COLOR = Color.RED;

}
