/*
 * Entry screen that builds a lock fragment from the launch extras. If help is done, the niu flag
 * was set and ProtectComponents reports the original app installed, it skips the lock, opens
 * ActivityMain and hides the launcher. Otherwise it shows the lock fragment and opens ActivityMain
 * once a key is entered. It goes straight to ActivityMain when the factory returns no fragment.
 * Back and cancel just close the screen without opening the main screen.
 */
package com.melsalix.app.protect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.app.protect.util.ProtectComponents;
import com.melsalix.lockhelper.utils.BaseFragment;
import com.melsalix.lockhelper.utils.LockCallbacks;
import com.melsalix.lockhelper.utils.LockScreenFactory;
import com.melsalix.lockhelper.utils.LockThemes;

public class ActivitySplash extends Activity implements LockCallbacks {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //set theme
        setTheme(LockThemes.getThemeResId(LockThemes.getThemeSetting(this)));
        Bundle extras = getIntent().getExtras();
        LockThemes.setFingerprintEnabled(this, AppSettings.getInstance(this).isFingerprintEnabled());
        BaseFragment fragment = LockScreenFactory.createLockFragment(this, extras);
        super.onCreate(savedInstanceState);

        boolean helpDone = !AppSettings.getInstance(this).shouldShowHelp();

        boolean niuEnabled = AppSettings.getInstance(this).isNiuEnabled();
        // The niu flag is read and then cleared at once. The skip path therefore runs on only one
        // launch, until the flag is set again.
        AppSettings.getInstance(this).setNiuEnabled(false);
        if (helpDone && niuEnabled && ProtectComponents.isOriginalAppInstalled(getPackageManager())) {

            startMainActivity();
            // hideLauncher runs after startMainActivity has already queued ActivityMain and
            // finished this activity.
            ProtectComponents.hideLauncher(this);

        } else if (fragment != null) {
            setContentView(R.layout.frame);
            getFragmentManager().beginTransaction()
                    .add(R.id.main, fragment)
                    .commitNow();
        } else {
            startMainActivity();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; onCancel gives back the same exit as
        // cancelling the lock.
        onCancel();
    }

    private void startMainActivity() {

        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //make sure no other activity is on top of
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //clear the existing task

        startActivity(intent);
        finish();
        // The fade replaces the default transition. It must come after startActivity and finish to
        // take effect.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCancel() {
        // If back button is cancelled, do not launch main activity , simply quit
        finish();

    }

    @Override
    public void onKeyEntered(String key) {
        startMainActivity();
    }

    @Override
    public void onReset() {

    }
}
