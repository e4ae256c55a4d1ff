/*
 * Stand-in for the crash reporter kit (Crashlytics): there is no crash reporting service here, so
 * exceptions are only logged.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Reported exception", throwable);
    }
}
