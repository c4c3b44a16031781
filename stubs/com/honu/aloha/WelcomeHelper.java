// Stand-in for the welcome-screen library, which the registries here don't serve: remembers in the
// app's preferences whether the welcome pages were gone through.
package com.honu.aloha;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeHelper {
    private static final String PREFERENCES = "welcome_screen";
    private static final String SEEN_KEY = "welcome_seen";

    public static boolean isWelcomeRequired(Context context) {
        return !preferences(context).getBoolean(SEEN_KEY, false);
    }

    static void setWelcomeSeen(Context context) {
        preferences(context).edit().putBoolean(SEEN_KEY, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
