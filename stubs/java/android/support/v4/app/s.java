/*
 * Stand-in for the support library's FragmentTransaction, under the renamed class and members the
 * app calls; it hands on to the framework FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace the fragment in a container */
    public s a(int containerId, k fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** setTransition */
    public s a(int transition) {
        transaction.setTransition(transition);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
