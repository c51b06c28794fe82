/*
 * Robolectric tests of LockActivity's lock pages. For each lock type a key is set up by entering
 * it twice, then a login tries a wrong key and the right one. A finished page must return the key
 * in its result, with the type and key stored in LockSettings. Types follow the test names: 1
 * pattern, 2 PIN, 3 crash screen, 4 password, 5 PIN of any length. Helpers enter keys as a user
 * would and then let the page's timed delays pass on the main looper.
 */
package com.melsalix.lockhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import com.melsalix.app.protect.ActivityLockScreen;
import com.melsalix.app.protect.ActivityMain;
import com.melsalix.app.protect.ActivitySplash;
import com.melsalix.app.protect.TestSupport;
import com.melsalix.lockhelper.utils.LockSettings;
import com.melsalix.lockhelper.utils.MaterialLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockPagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private ActivityController<LockActivity> setup(int type) {
        // The setup page is created for the key name "k", which assertSetUp later reads back from
        // LockSettings.
        return Robolectric.buildActivity(LockActivity.class, LockActivity.createIntent(context, type, "k", -1)).setup();
    }

    /**
     * A login page built by hand, allowed to accept the key stored under "k".
     */
    private LockActivity login(int type) {
        Intent intent = new Intent(context, LockActivity.class).putExtra("type", type)
                .putExtra("elligibleKeysForLogin", new String[]{"k"});
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private LockSettings settings() {
        return LockSettings.getInstance(context);
    }

    private static void idleFor(long ms) {
        // Advances the looper clock by ms and runs the tasks due in that time, so delayed posts
        // fire, unlike idle, which runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void press(Activity a, String buttons) {
        for (char b : buttons.toCharArray()) {
            // Each character names a view id by resource name, so "1234" clicks button1 to
            // button4. A character with no such id makes getIdentifier return 0, and the click
            // then fails.
            a.findViewById(a.getResources().getIdentifier("button" + b, "id", a.getPackageName())).performClick();
        }
    }

    /** Draws a pattern given as cells 1-9, row by row. */
    private static void draw(Activity a, String cells) {
        MaterialLockView view = a.findViewById(R.id.pattern);
        // The view must already be laid out, as setup does, or every cell centre would fall at the
        // padding corner.
        assertTrue(view.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            // For cell '5' the index is 4, giving column 4 % 3 = 1 and row 4 / 3 = 1, so x is the
            // left padding plus 1.5 thirds of the inner width: the middle of the centre cell.
            int cell = cells.charAt(i) - '1';
            float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3;
            float y = view.getPaddingTop() + (cell / 3 + 0.5f) * (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3;
            // The first cell gets a down event, the others get moves, and a single up follows at
            // the last cell, so the whole string is one stroke; all events share time t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Enters a key the way a person does on the page of that type, then lets its delays pass. */
    private static void enter(Activity a, int type, String key) {
        if (type == 1) {
            draw(a, key);
        } else if (type == 2) {
            press(a, key);
        } else if (type == 5) {
            // Type 5 first deletes leftover digits with button10. During setup, button11 then
            // confirms the entry, while a login presses no confirm.
            while (((TextView) a.findViewById(R.id.pinView)).length() > 0) {
                a.findViewById(R.id.button10).performClick();
            }
            press(a, key);
            if (a.getIntent().hasExtra("setup")) {
                a.findViewById(R.id.button11).performClick();
            }
        } else {
            EditText input = a.findViewById(R.id.editText1);
            input.setText(key);
            // Types 3 and 4 take the key in the text field and submit it with the Next editor
            // action.
            input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        // One second covers the page's delays, such as the wait before a confirmed PIN unlocks.
        idleFor(1000);
    }

    private static void assertKeyResult(Activity a, String key) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(key, shadowOf(a).getResultIntent().getStringExtra("key"));
    }

    /**
     * The same key entered twice, first as the entry and then as the confirmation, must finish the
     * page with the key and store the type and the key under "k".
     */
    private void assertSetUp(int type, String key) {
        LockActivity a = setup(type).get();
        enter(a, type, key);
        enter(a, type, key);
        assertKeyResult(a, key);
        assertEquals(type, settings().getLockType());
        assertEquals(key, settings().getKey("k"));
    }

    /**
     * A wrong key must leave the page open, and the right one must then finish it with the key.
     */
    private void assertUnlocks(int type, String key, String wrong) {
        LockActivity a = login(type);
        enter(a, type, wrong);
        assertFalse(a.isFinishing());
        enter(a, type, key);
        assertKeyResult(a, key);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }

    /** Sets the crash password through the two dialogs. */
    private static void setCrashPassword(String password) {
        ((EditText) dialog().findViewById(R.id.editText1)).setText(password);
        // dialog() is fetched again for each click, because the second click must reach the
        // confirm dialog the first one opened.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void patternSetsUpAndUnlocks() {
        // Pattern 1235 is the top row followed by the centre cell; the wrong pattern 147 is the
        // left column.
        assertSetUp(1, "1235");
        assertUnlocks(1, "1235", "147");
    }

    @Test
    public void pinSetsUpAndUnlocks() {
        assertSetUp(2, "1234");
        assertUnlocks(2, "1234", "9999");
        // Delete pressed while the confirmed PIN waits to unlock, on both PIN pages.
        for (int type : new int[]{2, 5}) {
            LockActivity a = setup(type).get();
            // Each PIN is pressed twice, as entry and confirmation, and on type 5 each is
            // confirmed with button11. Delete (button10) then comes during the wait, yet the
            // result is still 4321.
            for (int i = 0; i < 2; i++) {
                press(a, "4321");
                if (type == 5) {
                    a.findViewById(R.id.button11).performClick();
                }
            }
            a.findViewById(R.id.button10).performClick();
            idleFor(1000);
            assertKeyResult(a, "4321");
        }
    }

    @Test
    public void crashScreenSetsUpAndUnlocks() {
        LockActivity a = setup(3).get();
        setCrashPassword("pwd");
        assertEquals("Password set", ShadowToast.getTextOfLatestToast());
        // 800 ms lets the page's delayed tooltip appear; it is read from the shadow application's
        // latest popup window.
        idleFor(800);
        TextView tooltip = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(tooltip.isShown());
        assertTrue(tooltip.getText().toString().contains("Enter the password to unlock"));
        // The dialogs have already confirmed the password, so a single entry in the field finishes
        // the setup page with the key.
        enter(a, 3, "pwd");
        assertKeyResult(a, "pwd");
        assertEquals(3, settings().getLockType());
        assertUnlocks(3, "pwd", "oops");
    }

    @Test
    public void passwordSetsUpAndUnlocks() {
        EditText input = setup(4).get().findViewById(R.id.editText1);
        // The type 4 setup field shows the password as visible text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, input.getInputType());
        assertSetUp(4, "secret");
        assertUnlocks(4, "secret", "secrets");
    }

    @Test
    public void pinOfAnyLengthSetsUpAndUnlocks() {
        assertSetUp(5, "123456");
        // A PIN one digit short of the right one must be refused.
        assertUnlocks(5, "123456", "12345");
    }

    @Test
    public void confirmMismatchIsRefusedAndNothingStored() {
        for (int type : new int[]{1, 2, 4, 5}) {
            LockActivity a = setup(type).get();
            // The two entries differ, so the confirmation is refused and the page stays open for
            // every type.
            enter(a, type, "1235");
            enter(a, type, "1478");
            assertFalse(a.isFinishing());
        }
        // For the crash type the negative button on the confirm dialog must keep a dialog showing.
        // Across all five types, no lock type (0) and no key may be stored.
        setup(3);
        ((EditText) dialog().findViewById(R.id.editText1)).setText("pwd");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog().isShowing());
        assertEquals(0, settings().getLockType());
        assertNull(settings().getKey("k"));
    }

    @Test
    public void backInConfirmStepStartsOver() {
        for (int type : new int[]{1, 2, 4, 5}) {
            LockActivity a = setup(type).get();
            // Back after the first entry must return to the entry step rather than leave; the new
            // key entered twice is then accepted, so the first one was dropped.
            enter(a, type, "1235");
            a.onBackPressed();
            enter(a, type, "9876");
            enter(a, type, "9876");
            assertKeyResult(a, "9876");
        }
        LockActivity a = setup(2).get();
        // Back before any entry cancels the page. After one password entry, the first back only
        // returns to the entry step and the second cancels.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        a = setup(4).get();
        enter(a, 4, "harbor");
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void tooShortOrEmptyEntriesAreRefused() {
        LockActivity a = setup(1).get();
        // A two-cell pattern is refused and the help text stays on the set-up prompt.
        enter(a, 1, "12");
        assertEquals(context.getString(R.string.set_unlock_pattern), ((TextView) a.findViewById(R.id.help)).getText().toString());
        setup(3);
        // Submitting the crash dialog with no text must put an error on its field.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Password cannot be empty", ((EditText) dialog().findViewById(R.id.editText1)).getError().toString());
        a = setup(5).get();
        enter(a, 5, "123");
        assertEquals("Pin code must be at least 4 numbers long", ((EditText) a.findViewById(R.id.pinView)).getError().toString());
        a = setup(4).get();
        enter(a, 4, "ab");
        assertEquals("Password should be at least 3 letters", ((EditText) a.findViewById(R.id.editText1)).getError().toString());
        // None of the refused entries may have stored a lock type.
        assertEquals(0, settings().getLockType());
    }

    @Test
    public void helpButtonShowsHelp() {
        login(1).findViewById(R.id.helpBtn).performClick();
        // For a pattern login page (type 1), the help dialog must show item 1 of
        // R.array.lock_help.
        assertEquals(context.getResources().getStringArray(R.array.lock_help)[1], shadowOf(dialog()).getMessage().toString());
    }

    /**
     * Stores a lock directly, with the key under a null name, as StartTest does, so pages built
     * afterwards find it.
     */
    private void storeLock(int type, String key) {
        settings().setLockType(type);
        settings().setKey(null, key);
    }

    private ActivityLockScreen lockScreen() {
        // Opens the lock screen for a locked app given by package name and label; the label must
        // become the toolbar title.
        return Robolectric.buildActivity(ActivityLockScreen.class,
                ActivityLockScreen.createIntent(context, "com.example.notes", "Notes")).setup().get();
    }

    @Test
    public void crashScreenDisguisesLockedApp() {
        storeLock(3, "pwd");
        ActivityLockScreen screen = lockScreen();
        assertEquals("Notes", ((Toolbar) screen.findViewById(R.id.toolBar)).getTitle().toString());
        ((EditText) screen.findViewById(R.id.editText1)).setText("pwd");
        // Typing the stored password is enough: the screen must finish without any editor action.
        assertTrue(screen.isFinishing());

        screen = lockScreen();
        EditText message = screen.findViewById(R.id.editText1);
        message.setText("it crashed");
        // Any other text sent as a crash report must show a thank-you toast and go to the home
        // screen at once, while the screen finishes only after a delay of at most 2 s.
        message.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Thank you your crash report will be submitted shortly", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.nextStarted().hasCategory(Intent.CATEGORY_HOME));
        idleFor(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void crashSetupKeepsConfirmedPasswordOnRecreation() {
        ActivityController<LockActivity> controller = setup(3);
        setCrashPassword("pwd");
        AlertDialog confirm = dialog();
        // recreate destroys the activity and builds a new one from its saved state, and idling
        // lets the restored dialogs show.
        controller.recreate();
        TestSupport.idle();
        // no new set-password dialog: the confirmed password survives
        assertEquals(confirm, dialog());
        // controller.get() now returns the new instance, which must still accept the confirmed
        // password.
        enter(controller.get(), 3, "pwd");
        assertKeyResult(controller.get(), "pwd");
    }

    @Test
    public void fingerprintUnlocksSplashLockPage() {
        storeLock(2, "1234");
        // The fingerprint choice is written straight into the default shared preferences under the
        // settings switch's key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fingerprint", true).apply();
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Robolectric.buildActivity(ActivitySplash.class).setup();

        // A failed scan must start nothing; a successful one must start ActivityMain without a PIN
        // being entered.
        fingerprints.authenticationFails();
        TestSupport.idle();
        assertNull(TestSupport.nextStarted());
        fingerprints.authenticationSucceeds();
        TestSupport.idle();
        assertEquals(ActivityMain.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
