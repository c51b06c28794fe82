/*
 * Receives notice from FingerprintUnlocker, through onUnlocked, when a fingerprint check succeeds.
 */
package com.melsalix.lockhelper.fingerprint;

public interface FingerprintCallback {
    void onUnlocked();
}
