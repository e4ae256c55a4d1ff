/*
 * Stand-in for the support library's FragmentManager, under the renamed class and members the app
 * calls; it hands on to the framework FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentByTag */
    public k a(String tag) {
        return (k) manager.findFragmentByTag(tag);
    }

    /** findFragmentById */
    public k a(int id) {
        return (k) manager.findFragmentById(id);
    }

    /** beginTransaction */
    public s a() {
        return new s(manager.beginTransaction());
    }
}
