/*
 * Stand-in for the analytics events kit (Answers), under its renamed names: there is no analytics
 * service here, so each event is only logged.
 */
package com.a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 c() {
        return INSTANCE;
    }

    /** logSearch, logContentView, logRating */
    public void a(AnswersEvent event) {
        Log.i("Answers", event.toString());
    }
}
