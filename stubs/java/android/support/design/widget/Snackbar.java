/*
 * Stand-in for the design library's Snackbar, under the renamed members the app calls: the
 * message shows to the user as a Toast.
 */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    /** make; a duration of 0 is the long one */
    public static Snackbar a(View view, int resId, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), resId,
                duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    /** show */
    public void a() {
        toast.show();
    }
}
