/*
 * Static helpers around the package manager: one checks whether a given package is installed, and
 * the others hide or show the app's launcher entry by disabling or enabling the ActivitySplash
 * component.
 */
package com.melsalix.app.protect.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melsalix.app.protect.ActivitySplash;

public class ProtectComponents {
    /**
     * True only if the PackageManager knows "com.melsalix". A missing package is logged and
     * yields false.
     */
    public static boolean isOriginalAppInstalled(PackageManager pm) {
        boolean isInstalled = false;
        try {
            // The thrown NameNotFoundException is the only signal used; the returned info is
            // ignored.
            pm.getPackageInfo("com.melsalix", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    private static ComponentName getSplashComponent(Context context) {
        return new ComponentName(context, ActivitySplash.class);
    }

    public static void hideLauncher(Context context) {
        setLauncherState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void showLauncher(Context context) {
        setLauncherState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setLauncherState(Context context, int state) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(getSplashComponent(context), state, PackageManager.DONT_KILL_APP);
    }
}
