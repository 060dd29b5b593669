/*
 * Stand-in for the support library's activity base, under the shortened name the code calls.
 * It hands on to the framework Activity: its action bar and its fragment manager.
 */
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.b.p;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    /** Makes the toolbar the action bar (the theme must bring none). */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a g() {
        return new a(getActionBar());
    }

    public p f() {
        return new p(getFragmentManager());
    }
}
