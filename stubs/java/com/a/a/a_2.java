/*
 * Stand-in for the crash reporter kit (Crashlytics), under its renamed names: there is no crash
 * reporting service here, so exceptions are only logged.
 */
package com.a.a;

import android.util.Log;

public class a_2 {

    /** logException */
    public static void a(Throwable throwable) {
        Log.e("Crashlytics", "Reported exception", throwable);
    }
}
