/*
 * Picks one fingerprint back end when constructed and forwards each successful identification to a
 * FingerprintCallback. The constructor first tries FingerprintAuthHelper on Android 6.0 and later.
 * It falls back to Samsung Pass only when no hardware was reported and the manufacturer string
 * contains "samsung". At most one of the two back-end fields is left non-null for startListening
 * to use. Callers construct it, check isHardwareEnabled and isFingerprintEnrolled, call
 * startListening, and later call stopListening and destroy. Both listener interfaces lead into
 * onUnlocked, and failure and progress events are ignored.
 */
package com.melsalix.lockhelper.fingerprint;

import android.content.Context;
import android.os.Build;

import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class FingerprintUnlocker implements FahListener, SpassFingerprint.IdentifyListener {

    private FingerprintAuthHelper fingerprintHelper;
    private SpassFingerprint spassFingerprint;
    /**
     * Becomes true once either back end reports working hardware; stays false if both checks fail
     * or throw.
     */
    private boolean hardwareEnabled;
    /**
     * Only meaningful together with hardwareEnabled; it reflects whichever back end was queried
     * last.
     */
    private boolean fingerprintEnrolled;
    private FingerprintCallback callback;

    public FingerprintUnlocker(Context context, FingerprintCallback callback) {
        this.callback = callback;
        // platform fingerprint API on Android 6.0 and later
        if (isMarshmallowOrLater()) {
            try {
                fingerprintHelper = new FingerprintAuthHelper.Builder(context, this).build();
                hardwareEnabled = fingerprintHelper.isHardwareEnable();
                fingerprintEnrolled = fingerprintHelper.isFingerprintEnrolled();
                // Dropping the helper makes startListening skip it. hardwareEnabled stays true
                // when only enrollment is missing, which also keeps the Samsung path from running.
                if (!hardwareEnabled || !fingerprintEnrolled) {
                    fingerprintHelper = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // no usable fingerprint hardware found so far, try Samsung Pass
        if (!hardwareEnabled && isSamsungDevice()) {
            Spass spass = new Spass();
            try {
                // initialize must succeed before isFeatureEnabled is queried; a throw here reaches
                // the catch with hardwareEnabled still false.
                spass.initialize(context);
                hardwareEnabled = spass.isFeatureEnabled(0);
                if (hardwareEnabled) {
                    spassFingerprint = new SpassFingerprint(context);
                    fingerprintEnrolled = spassFingerprint.hasRegisteredFinger();
                    if (!fingerprintEnrolled) {
                        spassFingerprint = null;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSamsungDevice() {
        // This is a case-sensitive substring match, so "samsung" matches while "Samsung" with a
        // capital would not.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.contains("samsung");
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isHardwareEnabled() {
        return hardwareEnabled;
    }

    public boolean isFingerprintEnrolled() {
        return fingerprintEnrolled;
    }

    /**
     * Starts at most one back end and prefers the platform helper. It does nothing when neither
     * back end survived construction, so callers can call it unconditionally.
     */
    public void startListening() {
        if (fingerprintHelper != null) {
            fingerprintHelper.startListening();
        }
        else if (spassFingerprint != null) {
            try {
                spassFingerprint.startIdentify(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess) {
        // Only success is acted on; the error type and message are dropped.
        if (authSuccessful) {
            callback.onUnlocked();
        }
    }

    @Override
    public void onFingerprintListening(boolean listening, long milliseconds) {
    }

    @Override
    public void onFinished(int status) {
        // 0 means the finger was identified
        if (status == 0) {
            callback.onUnlocked();
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Both back ends are stopped inside one try block, so an exception from the helper skips the
     * Samsung cancel.
     */
    public void stopListening() {
        try {
            if (fingerprintHelper != null) {
                fingerprintHelper.stopListening();
            }
            if (spassFingerprint != null) {
                spassFingerprint.cancelIdentify();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the platform helper gets onDestroy; the Samsung object is left as is.
     */
    public void destroy() {
        if (fingerprintHelper != null) {
            fingerprintHelper.onDestroy();
        }
    }
}
