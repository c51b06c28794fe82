/*
 * Helpers shared by the Robolectric tests. reset clears the app's static singletons by reflection
 * and makes AsyncTask background work run on the calling thread. idle runs the main looper's
 * pending tasks. nextStarted hands out started activities one at a time.
 */
package com.melsalix.app.protect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.app.protect.util.ImageLoader;
import com.melsalix.app.protect.util.ProtectDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * The app keeps process-wide singletons; each test starts a new process, so they are cleared here.
 */
public class TestSupport {

    public static void reset() throws Exception {
        // AppSettings holds a static prefs field as well as its instance; both are nulled so that
        // nothing tied to an earlier test's application is kept.
        clear(AppSettings.class, "prefs");
        clear(AppSettings.class, "instance");
        clear(ProtectDatabase.class, "instance");
        clear(ImageLoader.class, "instance");
        clear(WindowChangeDetectingService.class, "instance");
        // AsyncTasks run their background part at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Nulls a static field found by name; setAccessible lets private fields be written. A wrong
     * name throws NoSuchFieldException, which fails the calling test's setUp.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so every start is seen once; null means none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
