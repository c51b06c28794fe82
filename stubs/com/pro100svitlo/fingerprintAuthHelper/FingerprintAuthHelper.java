// Stand-in for the fingerprint helper library: hands on to the framework's
// android.hardware.fingerprint.FingerprintManager.
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintAuthHelper {

    /** errorType given with a success, or with a finger that was not recognised. */
    private static final int NO_ERROR_CODE = -1;

    public static class Builder {

        private final Context context;
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(context, listener);
        }
    }

    private final FingerprintManager manager;
    private final FahListener listener;
    private CancellationSignal cancellation;

    private FingerprintAuthHelper(Context context, FahListener listener) {
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.listener = listener;
    }

    public boolean isHardwareEnable() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isFingerprintEnrolled() {
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /** Starts listening for a finger; results go to the listener. */
    public void startListening() {
        if (!isHardwareEnable() || !isFingerprintEnrolled()) {
            return;
        }
        stopListening();
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onFingerprintStatus(true, NO_ERROR_CODE, null);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFingerprintStatus(false, NO_ERROR_CODE, "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                listener.onFingerprintStatus(false, errorCode, errString);
                listener.onFingerprintListening(false, 0);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFingerprintStatus(false, helpCode, helpString);
            }
        }, null);
        listener.onFingerprintListening(true, 0);
    }

    public void stopListening() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    public void onDestroy() {
        stopListening();
    }
}
