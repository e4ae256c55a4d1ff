/*
 * Stand-in for the support library's ActionBar, under the renamed class and members the app
 * calls; it hands on to the framework ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.widget.SpinnerAdapter;

public class a_2 {

    /** OnNavigationListener */
    public interface c {
        boolean a(int itemPosition, long itemId);
    }

    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setHomeButtonEnabled */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** setDisplayUseLogoEnabled */
    public void a(boolean enabled) {
        actionBar.setDisplayUseLogoEnabled(enabled);
    }

    /** setNavigationMode; 1 is list navigation */
    public void a(int mode) {
        actionBar.setNavigationMode(mode);
    }

    /** setListNavigationCallbacks */
    public void a(SpinnerAdapter adapter, final c callback) {
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return callback.a(itemPosition, itemId);
            }
        });
    }

    /** getSelectedNavigationIndex */
    public int a() {
        return actionBar.getSelectedNavigationIndex();
    }

    /** isShowing */
    public boolean e() {
        return actionBar.isShowing();
    }

    /** hide */
    public void d() {
        actionBar.hide();
    }

    /** show */
    public void c() {
        actionBar.show();
    }

    /** setTitle */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
