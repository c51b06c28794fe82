/*
 * Reads and writes app flags in the default SharedPreferences through one shared instance.
 * getInstance builds that instance the first time, and the constructor stores the preferences
 * object in a static field that every getter and setter then reads. Each flag has a fixed key and
 * a default that applies until it is first written. shouldPromptRating keeps a launch counter that
 * cycles and answers true once per cycle until setRated is called.
 */
package com.melsalix.app.protect.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
    private static final Object lock = new Object();
    private static SharedPreferences prefs;
    private static AppSettings instance;

    public static AppSettings getInstance(Context context) {
        synchronized (lock) {
            // The check is on prefs because the constructor is what fills it, and the lock keeps
            // two threads from both seeing it null.
            if (prefs == null)
                instance = new AppSettings(context);
            return instance;
        }
    }

    private AppSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("isEnabled", true);
    }

    public boolean shouldShowHelp() {
        return prefs.getBoolean("showHelp", true);
    }

    public void setShowHelp(boolean doShow) {
        // commit writes synchronously, while the other setters use apply.
        prefs.edit().putBoolean("showHelp", doShow).commit();
    }

    public boolean isFingerprintEnabled() {
        return prefs.getBoolean("fingerprint", false);
    }

    public void setRated() {
        prefs.edit().putBoolean("hasrated1", true).apply();
    }

    public boolean shouldPromptRating() {
        boolean shouldShow = false;

        if (!prefs.getBoolean("hasrated1", false)) {
            int ratingLaunches = prefs.getInt("ratingLaunches", 0);
            // Counter trace: a stored 0 or 1 gives false and stores 1 or 2, a stored 2 gives true
            // and stores 3, and a stored 3 resets to 0, stores 1 and gives false, so true comes on
            // every third call.
            if (ratingLaunches > 2)
                ratingLaunches = 0;

            prefs.edit().putInt("ratingLaunches", ratingLaunches + 1).apply();

            if (ratingLaunches == 2) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    public boolean isNiuEnabled() {
        return prefs.getBoolean("niu", true);
    }

    public void setNiuEnabled(boolean enable) {
        prefs.edit().putBoolean("niu", enable).apply();
    }
}
