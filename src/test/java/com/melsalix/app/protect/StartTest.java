/*
 * Robolectric tests of how the app starts. The launcher intent opens ActivitySplash, which starts
 * ActivityMain, which sends a first-time user on to the introduction in ActivityHelp, where a lock
 * is chosen and set up through LockActivity. Each step reads the intent the previous activity
 * started through TestSupport.nextStarted and builds the next activity from it. Other tests cover
 * hiding the launcher icon, which needs both the stored setting and the companion package, and a
 * stored PIN guarding the way to ActivityMain.
 */
package com.melsalix.app.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.lockhelper.LockActivity;
import com.melsalix.lockhelper.utils.LockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherOpensMainThenIntroduction() {
        // The package manager resolves the launch intent from the manifest, so this checks that
        // ActivitySplash is the launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        // setup runs the whole create, start and resume cycle; with no lock stored, ActivitySplash
        // must start ActivityMain straight away.
        Robolectric.buildActivity(ActivitySplash.class, launch).setup();

        Intent main = TestSupport.nextStarted();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // A first-time user is sent on at once: a finished activity is not started or resumed.
        assertTrue(Robolectric.buildActivity(ActivityMain.class, main).create().get().isFinishing());

        Intent help = TestSupport.nextStarted();
        assertEquals(ActivityHelp.class.getName(), help.getComponent().getClassName());
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class, help).setup().get();
        assertEquals("Introduction", activity.getTitle().toString());
        // The introduction's first button offers to choose a lock.
        assertEquals("Choose a lock", ((Button) activity.findViewById(R.id.button1)).getText().toString());
    }

    @Test
    public void introductionChoosesAndSetsUpLock() {
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        activity.findViewById(R.id.button1).performClick();
        ListView list = chooserList();
        String[] rows = {"PIN", "Pattern", "Crash Lock Screen"};
        for (int i = 0; i < rows.length; i++) {
            // The rows are read as TextView children at positions 0 to 2, in the order PIN,
            // Pattern, Crash Lock Screen.
            assertEquals(rows[i], ((TextView) list.getChildAt(i)).getText().toString());
        }

        // Row 0, PIN, must start LockActivity for a result with type 2 and a "setup" extra, and
        // the chooser must be dismissed while setup runs.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TestSupport.idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult setup = shadow.getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(11, setup.requestCode);
        assertEquals(2, setup.intent.getIntExtra("type", 0));
        assertTrue(setup.intent.hasExtra("setup"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A cancelled setup with no result intent must bring the chooser back with its three rows,
        // so the user can pick again.
        shadow.receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, chooserList().getCount());

        // A successful setup must start ActivityMain, turn the introduction off for later starts,
        // and finish the introduction.
        shadow.receiveResult(setup.intent, Activity.RESULT_OK, new Intent());
        assertMainStarted();
        assertFalse(AppSettings.getInstance(context).shouldShowHelp());
        assertTrue(activity.isFinishing());
    }

    /**
     * Idles so that the chooser dialog posted by the click is shown, then returns its list found
     * by R.id.listView.
     */
    private static ListView chooserList() {
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listView);
    }

    private static void assertMainStarted() {
        assertEquals(ActivityMain.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void hiddenIconStartHidesLauncherOnlyWithCompanion() {
        // Help is off, so ActivitySplash goes straight to ActivityMain without the introduction.
        AppSettings.getInstance(context).setShowHelp(false);
        PackageManager pm = context.getPackageManager();
        ComponentName splash = new ComponentName(context, ActivitySplash.class);
        // Only create is run; that alone must start ActivityMain and settle the launcher icon's
        // state.
        Robolectric.buildActivity(ActivitySplash.class).create();
        assertMainStarted();
        // Without the setting and the companion, the icon component is not disabled, so the app
        // stays launchable.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));

        // With the stored setting on and the companion installed, the next start still opens
        // ActivityMain and also disables ActivitySplash, hiding the launcher icon.
        AppSettings.getInstance(context).setNiuEnabled(true);
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.melsalix";
        shadowOf(pm).installPackage(companion);
        Robolectric.buildActivity(ActivitySplash.class).create();
        assertMainStarted();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
    }

    @Test
    public void storedLockGuardsStart() {
        // The key is stored under a null name with lock type 2, and ActivitySplash must then open
        // on the PIN page asking for it.
        LockSettings.getInstance(context).setKey(null, "1234");
        LockSettings.getInstance(context).setLockType(2);
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals("Enter your PIN", ((TextView) activity.findViewById(R.id.help)).getText().toString());
        // Buttons 1 to 4 enter 1234. Idling lets the unlock that follows a full PIN run, after
        // which ActivityMain starts and the splash finishes.
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            activity.findViewById(id).performClick();
        }
        TestSupport.idle();
        assertMainStarted();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Back on the lock page must finish the splash and start nothing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(TestSupport.nextStarted());
    }
}
