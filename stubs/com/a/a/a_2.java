// Plain stand-in for a crash-reporting service's client (short name com.a.a.a_2): the report is
// only written to the log.
package com.a.a;

import android.util.Log;

public class a_2 {

    /** Reports a caught exception. */
    public static void a(Throwable throwable) {
        Log.e("CrashReport", "Caught exception", throwable);
    }
}
