/*
 * Holds a single shared double constant, MARGIN_COEFFICIENT.
 */
package com.misabex.speedreaderpro.library.staticClasses;

public class DoubleVars {

    //Margin
    public static final double MARGIN_COEFFICIENT = .9;
}
