/*
 * Default values used when the matching boolean preference is not stored yet.
 */
package com.misabex.speedreaderpro.library.staticClasses;

public class BooleanVars {

    //Default
    public static final boolean DEF_VALUE_NIGHT_MODE = false;
    public static final boolean DEF_VALUE_START_STOP_CLICK=true;
}
