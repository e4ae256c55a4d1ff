/*
 * Stand-in for the support library's AppCompatActivity, under the renamed class and members the
 * app calls: the framework Activity with its fragment manager and its action bar (the theme's).
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.p;

public class c extends Activity {

    /** getSupportFragmentManager */
    public p e() {
        return new p(getFragmentManager());
    }

    /** getSupportActionBar; null when the window has no action bar */
    public a_2 f() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
