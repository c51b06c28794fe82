// Stand-in for the fingerprint helper library's listener.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {

    /** A result: success, or a failure with its error code and message. */
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    /** Listening started or stopped. */
    void onFingerprintListening(boolean listening, long milliseconds);
}
