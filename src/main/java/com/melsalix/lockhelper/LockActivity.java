/*
 * Hosts a single lock-screen fragment and returns its outcome to the caller as an activity result.
 * createIntent packs the lock type, optional theme, setup flag and storage key into extras, and
 * onCreate reads them to pick a theme and a setup or login fragment from LockScreenFactory. The
 * fragment reports back through the LockCallbacks methods: an entered key finishes with RESULT_OK
 * and the key, while cancel or an unhandled back press finishes with RESULT_CANCELED.
 */
package com.melsalix.lockhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsalix.lockhelper.utils.BaseFragment;
import com.melsalix.lockhelper.utils.LockCallbacks;
import com.melsalix.lockhelper.utils.LockScreenFactory;
import com.melsalix.lockhelper.utils.LockThemes;

public class LockActivity extends Activity implements LockCallbacks {

    /**
     * Builds an intent for this activity that will ask the user to specify the key.
     */
    public static Intent createIntent(Context context, int lockScreenType, String storageKey, int theme) {
        Bundle configs = new Bundle();
        configs.putInt("type", lockScreenType); // Set the type of the lock.

        // Passing -1 leaves the theme out, so onCreate falls back to the lock type's theme.
        if (theme != -1)
            configs.putInt("theme", theme);

        configs.putBoolean("setup", true); // Set's up lock screen.
        configs.putString("storageKey", storageKey); // Used to store the key.

        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtras(configs);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();

        int lockScreenType = extras.getInt("type");

        // The theme is set before super.onCreate and setContentView so the views inflate with it.
        if (extras == null || !extras.containsKey("theme"))
            setTheme(LockThemes.getThemeForType(lockScreenType));
        else
            setTheme(extras.getInt("theme"));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            // Setup mode depends only on the key being present, not on its boolean value.
            final boolean isSetupMode = (extras != null && extras.containsKey("setup"));
            if (isSetupMode) {
                fragment = LockScreenFactory.createSetupScreen(this, lockScreenType, extras.getString("storageKey"));
            } else {
                fragment = LockScreenFactory.createLoginScreen(this, extras, extras.getStringArray("elligibleKeysForLogin"));
            }
            getFragmentManager().beginTransaction()
                    .add(R.id.main, fragment)
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        final BaseFragment lockScreenFragment = (BaseFragment) getFragmentManager()
                .findFragmentById(R.id.main);
        boolean result = lockScreenFragment.handleBack();
        // A false result means the fragment did not use the press, so the activity cancels and
        // finishes.
        if (!result) {
            onCancel();
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onKeyEntered(String key) {
        Intent intent = new Intent();
        intent.putExtra("key", key);
        setResult(RESULT_OK, intent);
        finish();
    }
}
