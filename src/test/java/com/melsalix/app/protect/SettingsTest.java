/*
 * Robolectric tests of the settings screen. Each test builds the Settings activity, finds
 * preferences in the PreferenceFragment held in R.id.main, and clicks their rows through that
 * fragment's ListView the way a user taps them. Started activities are read one at a time through
 * TestSupport.nextStarted. Dialogs are read through the Robolectric dialog shadows after the main
 * looper has been idled. setUp clears the app's singletons first, so stored settings from one test
 * do not leak into the next.
 */
package com.melsalix.app.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.lockhelper.LockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings or by the first test. screen, preference and tap all read the fragment
     * of this activity, so they may only run after it is built.
     */
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void menuOpensSettingsWhoseHelpOpensIntroductionAndHomeCloses() {
        // Help is turned off so that ActivityMain stays open instead of sending a first-time user
        // on to the introduction, as StartTest shows; only then can its menu be clicked.
        AppSettings.getInstance(context).setShowHelp(false);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = TestSupport.nextStarted();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        // The Settings activity is built from the very intent the menu started, so the test covers
        // what the menu sends rather than a fresh intent.
        settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        assertEquals("Settings", settings.getTitle().toString());

        tap("help");
        assertEquals(ActivityHelp.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // android.R.id.home is the action bar's up button; the test expects it to finish the
        // screen and not start anything.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void fingerprintSwitchNeedsSensorAndFinger() {
        openSettings();
        // Robolectric's fingerprint shadow starts with no hardware detected, so the switch must be
        // disabled and its off summary must give the reason.
        assertFingerprintSwitch(false, "This phone has no fingerprint sensor");

        // The shadow is changed on the application's service, and openSettings rebuilds the screen
        // after each change so that the new sensor state is read.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        openSettings();
        assertFingerprintSwitch(false, "No fingerprint is enrolled on this phone");

        sensor.setDefaultFingerprints(1);
        openSettings();
        assertFingerprintSwitch(true, null);
        // Once a sensor and an enrolled finger are present, tapping the enabled switch must store
        // the choice in AppSettings.
        tap("fingerprint");
        assertTrue(AppSettings.getInstance(context).isFingerprintEnabled());
    }

    @Test
    public void hideIconNeedsCompanion() {
        openSettings();
        ComponentName splash = new ComponentName(context, ActivitySplash.class);
        PackageManager pm = context.getPackageManager();
        // The companion package is not installed yet, so the tap must leave the switch off and
        // show a dialog whose positive button offers a download.
        tap("hideAppIcon");
        assertFalse(((SwitchPreference) preference("hideAppIcon")).isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clicking Download and idling lets the click's handler run. The next started intent must
        // be the companion's store page, and the ActivitySplash component keeps its default state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=com.melsalix", TestSupport.nextStarted().getDataString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(splash));

        // A PackageInfo with only the package name set is enough for the shadow package manager to
        // report the companion as installed.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.melsalix";
        shadowOf(pm).installPackage(companion);
        // With the companion present, the same tap turns the switch on and disables
        // ActivitySplash, the launcher entry, which hides the icon.
        tap("hideAppIcon");
        assertTrue(((SwitchPreference) preference("hideAppIcon")).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
    }

    @Test
    public void linksStartChoosers() {
        openSettings();
        // Each link must be wrapped in a chooser; chosen() unwraps it, so the data string checked
        // is the link's page rather than the chooser's.
        tap("twitter");
        assertEquals("https://twitter.com/exampleapp", chosen().getDataString());
        tap("facebook");
        assertEquals("https://facebook.com/exampleapp", chosen().getDataString());
        // The email link is a send intent whose recipients are a String array extra; only the
        // first address is checked.
        tap("email");
        Intent email = chosen();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void chooseLockRunsSetupThenReopensChooser() {
        openSettings();
        tap("chooseLock");
        ListView list = chooserList();
        // Position 1 is the Pattern row (the rows are PIN, Pattern and Crash Lock Screen, as
        // StartTest checks), and its setup intent carries type 1.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        ShadowActivity.IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(11, setup.requestCode);
        assertEquals(1, setup.intent.getIntExtra("type", 0));

        // A RESULT_OK from the setup activity must bring the chooser back with its three rows
        // instead of leaving the screen.
        shadowOf(settings).receiveResult(setup.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, chooserList().getCount());
    }

    /**
     * Builds a fresh Settings activity and then runs pending main-looper work, so that whatever
     * the screen posted while starting has run before a test reads it.
     */
    private void openSettings() {
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        TestSupport.idle();
    }

    private PreferenceFragment screen() {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.main);
    }

    private Preference preference(String key) {
        return screen().findPreference(key);
    }

    /**
     * Clicks every row whose preference key matches, going through the list adapter as a user's
     * tap would. A key with no row clicks nothing. The looper is idled afterwards so that posted
     * dialog or activity work runs.
     */
    private void tap(String key) {
        ListView list = screen().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        TestSupport.idle();
    }

    /**
     * The reason, when given, must be the switch's off summary, the text shown while it is off; a
     * null reason skips that check.
     */
    private void assertFingerprintSwitch(boolean enabled, String reason) {
        SwitchPreference fingerprint = (SwitchPreference) preference("fingerprint");
        assertEquals(enabled, fingerprint.isEnabled());
        if (reason != null) {
            assertEquals(reason, fingerprint.getSummaryOff().toString());
        }
    }

    /**
     * Takes the next started intent, requires it to be a chooser, and returns the intent it wraps
     * in EXTRA_INTENT.
     */
    private static Intent chosen() {
        Intent chooser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Idles first so that the dialog shown after the click exists, then requires the latest dialog
     * to be showing and returns its list.
     */
    private static ListView chooserList() {
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listView);
    }
}
