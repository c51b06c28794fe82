/*
 * Builds lock pages by numeric type and fills the argument bundle each mode needs. Setup pages get
 * the setup flag and the storage key the new key goes to. Login pages get a copy of the caller's
 * extras, and optionally a list of eligible storage keys. All three entry points end in
 * createPage, which maps the type to a page class, or to null for an unknown type.
 */
package com.melsalix.lockhelper.utils;

import android.content.Context;
import android.os.Bundle;

import com.melsalix.lockhelper.pin.CrashFragment;
import com.melsalix.lockhelper.pin.PasswordFragment;
import com.melsalix.lockhelper.pin.PatternFragment;
import com.melsalix.lockhelper.pin.PinEntryFragment;
import com.melsalix.lockhelper.pin.PinFragment;

/**
 * Makes the lock page of a type: 1 pattern, 2 PIN, 3 crash screen, 4 password, 5 PIN of any
 * length.
 */
public class LockScreenFactory {

    /**
     * The login page of the stored lock, with the extras handed on; null when no lock is set.
     */
    public static BaseFragment createLockFragment(Context context, Bundle extras) {
        // The extras are copied, so the arguments a page adds never change the caller's bundle.
        // With no lock stored the type reads as 0, which falls to the default case and returns
        // null.
        return createPage(LockSettings.getInstance(context).getLockType(),
                extras != null ? new Bundle(extras) : new Bundle());
    }

    public static BaseFragment createSetupScreen(Context context, int type, String storageKey) {
        Bundle args = new Bundle();
        args.putBoolean("setup", true);
        args.putString("storageKey", storageKey);
        return createPage(type, args);
    }

    /**
     * The login page of the extras' type, taking the key stored under any of the eligible keys.
     */
    public static BaseFragment createLoginScreen(Context context, Bundle extras, String[] eligibleKeys) {
        // Unlike createLockFragment, this needs non-null extras. The type comes from their "type"
        // entry, not from the stored setting.
        Bundle args = new Bundle(extras);
        args.putStringArray("eligibleKeys", eligibleKeys);
        return createPage(extras.getInt("type"), args);
    }

    private static BaseFragment createPage(int type, Bundle args) {
        switch (type) {
            case 1:
                return PatternFragment.newInstance(args);
            case 2:
                return PinFragment.newInstance(args);
            case 3:
                return CrashFragment.newInstance(args);
            case 4:
                return PasswordFragment.newInstance(args);
            case 5:
                return PinEntryFragment.newInstance(args);
            default:
                return null;
        }
    }
}
