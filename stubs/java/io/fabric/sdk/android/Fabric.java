/*
 * Stand-in for the analytics SDK's start-up call (Fabric.with): there is no analytics service
 * here, so it only logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Analytics", "Started " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
