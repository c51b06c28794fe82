/*
 * Maps the stored lock type to a page theme. Type 3, the crash screen, gets the crash theme. Every
 * other value, including 0 for no lock, gets the normal dark one.
 */
package com.melsalix.lockhelper.utils;

import android.content.Context;

import com.melsalix.lockhelper.R;

/**
 * Themes of the lock pages: the crash screen looks like a light system page, the others are dark.
 * The theme setting is the stored lock type.
 */
public class LockThemes {

    public static int getThemeSetting(Context context) {
        return LockSettings.getInstance(context).getLockType();
    }

    public static int getThemeResId(int themeSetting) {
        return getThemeForType(themeSetting);
    }

    public static int getThemeForType(int lockType) {
        return lockType == 3 ? R.style.LockTheme_Crash : R.style.LockTheme;
    }

    /**
     * Only writes the flag. BaseFragment reads it in onCreate, so pages already created keep their
     * current fingerprint behaviour.
     */
    public static void setFingerprintEnabled(Context context, boolean enabled) {
        LockSettings.getInstance(context).setFingerprintEnabled(enabled);
    }
}
