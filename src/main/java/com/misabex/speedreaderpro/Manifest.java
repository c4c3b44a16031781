/*
 * Defines the app's own messaging permission name as a string constant.
 */
package com.misabex.speedreaderpro;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.misabex.speedreaderpro.permission.C2D_MESSAGE";
    }
}
