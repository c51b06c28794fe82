// Plain stand-in for the Samsung Pass device SDK: there is no Samsung fingerprint sensor here,
// so no feature is ever enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {

    public Spass() {
    }

    /**
     * Initialization does nothing in this stub; the Samsung SDK throws SsdkUnsupportedException on
     * a device it does not support.
     */
    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
