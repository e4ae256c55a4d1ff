/*
 * Stand-in for the analytics SDK's start-up call (Fabric.with), under its renamed names: there is
 * no analytics service here, so it only logs the kits it is given.
 */
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

    /** with(context, kits) */
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Analytics", "Started " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
