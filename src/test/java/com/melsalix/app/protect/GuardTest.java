/*
 * Robolectric tests of the guard. A fake home app is registered and a Chat app is locked, then the
 * accessibility service is set up and connected. Window switches are simulated by feeding it
 * window-state events. Each test reads back the next started intent to see whether the lock screen
 * or home came up, then drives the lock screen through clicks, back presses or editor actions.
 */
package com.melsalix.app.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.ProtectDatabase;
import com.melsalix.lockhelper.utils.LockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    private static final String HOME = "com.example.home";
    private static final String CHAT = "com.example.chat";

    private final Context context = RuntimeEnvironment.getApplication();
    private WindowChangeDetectingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // HOME is registered as the home activity. The first test expects showing it to make CHAT
        // ask for the key again.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, resolveInfo(HOME, "Home"));
        // CHAT is the only locked app. Its label "Chat" comes from the resolve info and comes back
        // as the lock screen's appTitle extra.
        ProtectDatabase.getInstance(context).insertApp(new AppInfo(context.getPackageManager(), resolveInfo(CHAT, "Chat")));
        service = Robolectric.setupService(WindowChangeDetectingService.class);
        service.onServiceConnected();
    }

    @Test
    public void lockedAppAsksForKeyUntilHomeShows() {
        // Type 2 is the PIN page, with "1234" stored as the default key.
        lockWith(2, "1234");
        Intent lock = show(CHAT);
        assertEquals(ActivityLockScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("packageName"));
        assertEquals("Chat", lock.getStringExtra("appTitle"));

        ActivityLockScreen screen = Robolectric.buildActivity(ActivityLockScreen.class, lock).setup().get();
        // Clicking buttons 1 to 4 enters the PIN 1234. The screen must then finish without
        // starting anything else.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            screen.findViewById(id).performClick();
        }
        TestSupport.idle();
        assertTrue(screen.isFinishing());
        assertNull(TestSupport.nextStarted());

        // Once unlocked, CHAT opens freely on another window event until the home screen shows,
        // and after that it locks again.
        assertNull(show(CHAT));
        assertNull(show(HOME));
        assertEquals(ActivityLockScreen.class.getName(), show(CHAT).getComponent().getClassName());
    }

    @Test
    public void backOrCancelGoesHome() {
        lockWith(2, "1234");
        ActivityLockScreen screen = Robolectric.buildActivity(ActivityLockScreen.class, show(CHAT)).setup().get();
        // Pressing back on the PIN page starts the home intent instead of returning to the locked
        // app.
        screen.onBackPressed();
        assertHome(TestSupport.nextStarted());

        // Type 3 is the crash screen. Sending any text from its field goes home, and the test runs
        // the main looper for two seconds before expecting the screen to finish.
        lockWith(3, "secret");
        screen = Robolectric.buildActivity(ActivityLockScreen.class, show(CHAT)).setup().get();
        EditText message = screen.findViewById(R.id.editText1);
        message.setText("it broke");
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertHome(TestSupport.nextStarted());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockedAppOrDisabledGuardStartsNothing() {
        assertNull(show("com.example.notes"));
        // With the "isEnabled" default preference false, even a locked app starts nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isEnabled", false).commit();
        assertNull(show(CHAT));
    }

    private Intent show(String packageName) {
        // Only the event type and package name are set, as a window switch to that package would
        // report.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        return TestSupport.nextStarted();
    }

    private void lockWith(int type, String key) {
        // Writes the default key, then the type, straight into LockSettings, in the same order a
        // setup page's savePassword uses.
        LockSettings.getInstance(context).setKey(null, key);
        LockSettings.getInstance(context).setLockType(type);
    }

    private static void assertHome(Intent intent) {
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    private static ResolveInfo resolveInfo(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        // loadLabel returns nonLocalizedLabel when it is set, so AppInfo takes this text as its
        // label.
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
