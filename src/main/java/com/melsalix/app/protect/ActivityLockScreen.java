/*
 * Covers an app, named by the packageName extra, with a lock fragment that LockScreenFactory
 * builds from the launch extras. A correct key arrives through onKeyEntered. It hands the package
 * to WindowChangeDetectingService as last checked, marks the screen unlocked and fades out.
 * Cancelling, pressing back, or the screen stopping while still locked sends the user to the home
 * screen instead. When the factory returns no fragment, the app is let through at once. The
 * unlocked flag is what tells onStop which of the two ways out was taken.
 */
package com.melsalix.app.protect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.lockhelper.utils.BaseFragment;
import com.melsalix.lockhelper.utils.LockCallbacks;
import com.melsalix.lockhelper.utils.LockScreenFactory;
import com.melsalix.lockhelper.utils.LockThemes;

public class ActivityLockScreen extends Activity implements LockCallbacks {

    /**
     * Read from the packageName extra. It stays null when the intent carries no extras.
     */
    String lockedPackage;
    boolean unlocked = false;

    public static Intent createIntent(Context context, String packageName, String appTitle) {
        Intent intent = new Intent(context, ActivityLockScreen.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("appTitle", appTitle);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lockedPackage = extras.getString("packageName");
        }
        //set theme
        setTheme(LockThemes.getThemeResId(LockThemes.getThemeSetting(this)));
        LockThemes.setFingerprintEnabled(this, AppSettings.getInstance(this).isFingerprintEnabled());
        BaseFragment fragment = LockScreenFactory.createLockFragment(this, extras);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame);
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main, fragment)
                    .commitNow();
        } else {
            unlockAndFinish();
        }

    }


    private void goHomeAndFinish() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        // The home screen is started first, and this screen finishes 2000 ms later on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithFade();
            }
        }, 2000);
    }


    private void unlockAndFinish() {
        WindowChangeDetectingService service = WindowChangeDetectingService.getInstance();
        // The hand-off is skipped when no service instance exists, and the screen just finishes.
        if (service != null) {
            service.setLastCheckedPackage(lockedPackage);
        }
        // This is set before finishing so that the onStop that follows does not send the user
        // home.
        unlocked = true;
        finishWithFade();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving while still locked, for example by switching to another app, is treated like a
        // cancel.
        if (!unlocked) {
            goHomeAndFinish();
        }
    }

    private void finishWithFade() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Same as home button when backbutton is pressed
        goHomeAndFinish();
    }


    @Override
    public void onCancel() {

        goHomeAndFinish();

    }

    @Override
    public void onKeyEntered(String key) {
        unlockAndFinish();
    }

    @Override
    public void onReset() {

    }
}
