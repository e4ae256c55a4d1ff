/*
 * Stand-in for the support library's DialogFragment, under the renamed class and members the app
 * calls; the framework DialogFragment that k extends does the work.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class j extends k {

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** onStart, called once the dialog shows */
    public void e() {
    }

    /** onStop */
    public void f() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        e();
    }

    @Override
    public void onStop() {
        super.onStop();
        f();
    }

    /** getDialog */
    public Dialog b() {
        return getDialog();
    }

    /** setCancelable */
    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** show */
    public void a(p manager, String tag) {
        show(manager.manager, tag);
    }

    /** dismiss */
    public void a() {
        dismiss();
    }
}
