// Plain stand-in for the Samsung Pass device SDK: there is no Samsung fingerprint sensor here,
// so no finger is registered and identifying cannot start.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("No Samsung fingerprint sensor on this device");
    }

    public void cancelIdentify() {
    }
}
