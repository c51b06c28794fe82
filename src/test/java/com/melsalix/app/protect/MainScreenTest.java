/*
 * Robolectric tests of the main screen and the protect database. Four launcher apps are
 * registered, one of them in the com.melsalix package. Each test opens ActivityMain and drives its
 * tabs, list taps, confirmation dialogs and back presses. It then checks the rendered labels, the
 * stored package names, toasts and started intents. Helpers build AppInfo from fake resolve
 * entries, render an adapter's labels and confirm dialogs.
 */
package com.melsalix.app.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.app.protect.util.ProtectDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ProtectDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        AppSettings.getInstance(context).setShowHelp(false);
        db = ProtectDatabase.getInstance(context);
        // The labels are mixed case and out of order. The expected "Alpha beta Mid" therefore
        // shows that the screen sorts them ignoring case and leaves out the com.melsalix app.
        for (String[] app : new String[][]{{"org.beta", "beta"}, {"org.alpha", "Alpha"},
                {"com.melsalix", "Companion"}, {"org.mid", "Mid"}}) {
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info(app[0], app[1]));
        }
    }

    private static ResolveInfo info(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        return info;
    }

    private AppInfo app(String pkg, String label) {
        return new AppInfo(context.getPackageManager(), info(pkg, label));
    }

    private ActivityMain open() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static AdapterView<?> allApps(ActivityMain activity) {
        // These read the activity's fragment fields, which must be set once setup has run.
        return activity.allAppsFragment.getView().findViewById(R.id.listView1);
    }

    private static AdapterView<?> lockedApps(ActivityMain activity) {
        return activity.lockedAppsFragment.getView().findViewById(R.id.gridView1);
    }

    /**
     * Renders every adapter item afresh with getView and joins the TextView01 texts with spaces.
     * An empty adapter gives an empty string, as asserted after unlocking.
     */
    private static String labels(AdapterView<?> view) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View cell = view.getAdapter().getView(i, null, view);
            out.append(((TextView) cell.findViewById(R.id.TextView01)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /** Taps the item and confirms the dialog, whose message is returned. */
    private static String tapAndConfirm(AdapterView<?> view, int position) {
        // performItemClick calls the item listener directly. The dialog's message is read before
        // OK is pressed, because pressing OK dismisses the dialog.
        view.performItemClick(view.getChildAt(position), position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return message;
    }

    /** Opens the main screen; the rating banner if it shows, else null. */
    private View banner() {
        ActivityMain activity = open();
        View rate = activity.lockedAppsFragment.getView().findViewById(R.id.button1);
        // The banner is the parent of the rate button, so a missing or hidden button means no
        // banner.
        return rate == null || !rate.isShown() ? null : (View) rate.getParent();
    }

    @Test
    public void mainScreenShowsTabsAppsAndStatus() {
        ActivityMain activity = open();
        ViewGroup tabs = activity.findViewById(R.id.tabLayout1);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Locked Apps", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("All Apps", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Alpha beta Mid", labels(allApps(activity)));

        TextView status = activity.findViewById(R.id.textView1);
        // While the accessibility service is not running, the status reads "not running" on red,
        // and tapping it opens the accessibility settings.
        assertEquals(context.getString(R.string.app_locker_is_not_running), status.getText().toString());
        assertEquals(context.getColor(R.color.red_500), ((ColorDrawable) status.getBackground()).getColor());
        status.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, TestSupport.nextStarted().getAction());

        // With nothing locked, back on the first tab finishes at once. The next test shows that
        // with a locked app, back asks to enable the service instead.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesToFirstTabThenAsksToEnableService() {
        db.insertApp(app("org.alpha", "Alpha"));
        ActivityMain activity = open();
        ViewGroup tabs = activity.findViewById(R.id.tabLayout1);
        // Tapping the second tab hides the locked page and shows the all-apps page.
        tabs.getChildAt(1).performClick();
        TestSupport.idle();
        assertTrue(activity.lockedAppsFragment.isHidden());
        assertFalse(activity.allAppsFragment.isHidden());

        // The first back press only returns to the first tab, reselecting it and swapping the
        // pages back.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(activity.lockedAppsFragment.isHidden());
        assertTrue(activity.allAppsFragment.isHidden());
        assertFalse(activity.isFinishing());

        // The second back press, with Alpha locked and the service not running, asks to enable it
        // instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.enable_app_locker), shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
        // Without an accessibility settings screen, OK shows the instructions and leaves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Accessibility Settings"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockingAnAppMovesItToLockedTab() {
        ActivityMain activity = open();
        // Position 0 of the sorted list is Alpha. Confirming stores it, shows a toast and moves it
        // from the all-apps list to the locked grid.
        assertEquals("Lock Alpha?", tapAndConfirm(allApps(activity), 0));
        assertEquals(Arrays.asList("org.alpha"), db.getPackageNames());
        assertEquals("Alpha is locked", ShadowToast.getTextOfLatestToast());
        assertEquals("beta Mid", labels(allApps(activity)));
        assertEquals("Alpha", labels(lockedApps(activity)));

        // Recreated (as on rotation), the screen shows its restored pages, and those still move.
        activity = Robolectric.buildActivity(ActivityMain.class).setup().recreate().get();
        TestSupport.idle();
        // The views are looked up on the recreated activity itself, not through its fragment
        // fields.
        AdapterView<?> shown = activity.findViewById(R.id.listView1);
        // Position 0 is now beta. Locking it leaves only Mid in the list, and the grid lists Alpha
        // before beta.
        tapAndConfirm(shown, 0);
        assertEquals("Mid", labels(shown));
        assertEquals("Alpha beta", labels((AdapterView<?>) activity.findViewById(R.id.gridView1)));
    }

    @Test
    public void unlockingAnAppMovesItBackAndShowsEmptyText() {
        // Alpha is locked before the screen opens, so it starts in the grid and the empty text
        // stays hidden.
        db.insertApp(app("org.alpha", "Alpha"));
        ActivityMain activity = open();
        View empty = activity.lockedAppsFragment.getView().findViewById(R.id.textView2);
        assertEquals("beta Mid", labels(allApps(activity)));
        assertEquals(View.GONE, empty.getVisibility());

        assertEquals("Unlock Alpha?", tapAndConfirm(lockedApps(activity), 0));
        // An empty table gives null from getPackageNames, not an empty list.
        assertNull(db.getPackageNames());
        assertEquals("Alpha is unlocked", ShadowToast.getTextOfLatestToast());
        // After the unlock the grid is empty, Alpha is back in its sorted place among all apps,
        // and the empty text shows.
        assertEquals("", labels(lockedApps(activity)));
        assertEquals("Alpha beta Mid", labels(allApps(activity)));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void ratingBannerOnEveryThirdOpeningUntilRated() {
        // Each banner() call opens the screen once more. The first two openings show nothing and
        // the third shows the banner.
        assertNull(banner());
        assertNull(banner());
        View banner = banner();
        // button2 dismisses the banner: it hides and nothing is started. The count then starts
        // over, so the banner comes back on the sixth opening.
        banner.findViewById(R.id.button2).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(TestSupport.nextStarted());

        assertNull(banner());
        assertNull(banner());
        banner = banner();
        // button1 opens the store page for this package and hides the banner. None of the next
        // three openings shows it.
        banner.findViewById(R.id.button1).performClick();
        Intent store = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        for (int i = 0; i < 3; i++) {
            assertNull(banner());
        }
    }

    @Test
    public void databaseDeletesByPackageAndHidesOwnRows() {
        db.insertApp(app("org.alpha", "Alpha"));
        db.insertApp(app("org.mid", "Mid"));
        db.insertApp(app("com.melsalix.app.extra", "Own"));
        // deleteApp reports whether a row was removed, so deleting the same package twice gives
        // true and then false.
        assertTrue(db.deleteApp(app("org.alpha", "Alpha")));
        assertFalse(db.deleteApp(app("org.alpha", "Alpha")));
        // The remaining names come in insertion order and include the com.melsalix.app row.
        assertEquals(Arrays.asList("org.mid", "com.melsalix.app.extra"), db.getPackageNames());
        // getApps, unlike getPackageNames, leaves out the com.melsalix.app row. Its label is the
        // stored name, as the cursor constructor sets it.
        AppInfo only = db.getApps().get(0);
        assertEquals(1, db.getApps().size());
        assertEquals("org.mid", only.packageName);
        assertEquals("Mid", only.label);
    }
}
