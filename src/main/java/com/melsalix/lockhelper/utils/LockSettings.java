/*
 * Wraps one private preferences file that holds the lock type, the keys and the fingerprint flag.
 * Every getInstance call makes a new wrapper over the same file. Instances therefore share state
 * only through the preferences, and each setter's apply makes the value visible to later reads at
 * once.
 */
package com.melsalix.lockhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored lock: its type (0 until one is set), the keys by storage key (null is the default
 * one), and whether fingerprint may unlock the lock pages.
 */
public class LockSettings {

    private final SharedPreferences prefs;

    private LockSettings(Context context) {
        prefs = context.getSharedPreferences("lockhelper", Context.MODE_PRIVATE);
    }

    public static LockSettings getInstance(Context context) {
        return new LockSettings(context);
    }

    public int getLockType() {
        return prefs.getInt("type", 0);
    }

    public void setLockType(int type) {
        prefs.edit().putInt("type", type).apply();
    }

    public String getKey(String storageKey) {
        // A key is stored under "key:" plus its storage key, so a null storage key becomes the
        // entry "key:null". A missing entry reads as null.
        return prefs.getString("key:" + storageKey, null);
    }

    public void setKey(String storageKey, String key) {
        prefs.edit().putString("key:" + storageKey, key).apply();
    }

    public boolean isFingerprintEnabled() {
        return prefs.getBoolean("fingerprint", false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        prefs.edit().putBoolean("fingerprint", enabled).apply();
    }
}
