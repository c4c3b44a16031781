package com.misabex.speedreaderpro.library.exceptionWorker;

import android.content.Context;
import android.util.Log;

/**
 * Reports an exception with its stack trace to the device log at error level.
 */
public class ExceptionSender {
    private static final String TAG = "SpeedReader";

    public static void sendExceptionToDeveloper(Exception e, Context context) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
