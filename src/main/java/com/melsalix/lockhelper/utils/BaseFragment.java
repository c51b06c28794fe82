/*
 * Base of the lock pages. It reads setup or login mode from the fragment arguments, stores or
 * checks keys through LockSettings, and reports results to the hosting activity through
 * LockCallbacks. A fingerprint unlocker is made only for login pages while fingerprint is enabled.
 * It follows the fragment lifecycle: it listens between onResume and onPause and is destroyed in
 * onDestroy. A recognised finger unlocks with a null key.
 */
package com.melsalix.lockhelper.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melsalix.lockhelper.R;
import com.melsalix.lockhelper.fingerprint.FingerprintCallback;
import com.melsalix.lockhelper.fingerprint.FingerprintUnlocker;

/**
 * A lock page. In setup mode (argument "setup") it takes a new key and stores it under the
 * argument "storageKey"; otherwise it asks for the stored key and, when fingerprint is on, also
 * listens for a finger. The host activity is told through {@link LockCallbacks}.
 */
public abstract class BaseFragment extends Fragment implements FingerprintCallback {

    protected boolean setupMode;
    /**
     * This is null on setup pages or while fingerprint is off, so every lifecycle hook checks it
     * before use.
     */
    private FingerprintUnlocker fingerprintUnlocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before onCreate, and the factory always supplies a bundle. A
        // missing "setup" entry reads as false, which means login mode.
        setupMode = getArguments().getBoolean("setup");
        if (!setupMode && LockSettings.getInstance(getActivity()).isFingerprintEnabled()) {
            fingerprintUnlocker = new FingerprintUnlocker(getActivity(), this);
        }
    }

    /**
     * @return the lock type this page stands for
     */
    public abstract int getPageType();

    /**
     * @return true when the page took the back press itself
     */
    public boolean handleBack() {
        return false;
    }

    public void savePassword(String key) {
        LockSettings settings = LockSettings.getInstance(getActivity());
        // The key and then the lock type are written as two separate edits. A page whose
        // "storageKey" argument is null writes the default key.
        settings.setKey(getArguments().getString("storageKey"), key);
        settings.setLockType(getPageType());
    }

    /**
     * True when key is the one stored under the page's storage key, or under any of the eligible
     * keys of a login page.
     */
    public boolean checkPassword(String key) {
        LockSettings settings = LockSettings.getInstance(getActivity());
        // Pages made by createLoginScreen carry eligibleKeys. Other pages fall back to their
        // single storage key, which is null for the default key.
        String[] storageKeys = getArguments().getStringArray("eligibleKeys");
        if (storageKeys == null) {
            storageKeys = new String[]{getArguments().getString("storageKey")};
        }
        for (String storageKey : storageKeys) {
            // The entered key must not be null. A storage key with nothing stored reads as null
            // and so never matches.
            if (key.equals(settings.getKey(storageKey))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host activity must implement LockCallbacks, or this cast throws ClassCastException.
     */
    public void unlock(String key) {
        ((LockCallbacks) getActivity()).onKeyEntered(key);
    }

    public void finish() {
        ((LockCallbacks) getActivity()).onCancel();
    }

    public void showHelp() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_title)
                .setMessage(getResources().getStringArray(R.array.lock_help)[getPageType()])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shakes the view to refuse an entry; the listener hears when the shake ends.
     */
    public void shake(View view, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    @Override
    public void onUnlocked() {
        // A fingerprint unlock carries no key, so the host receives onKeyEntered(null).
        unlock(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintUnlocker != null) {
            fingerprintUnlocker.startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintUnlocker != null) {
            fingerprintUnlocker.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fingerprintUnlocker != null) {
            fingerprintUnlocker.destroy();
        }
    }
}
