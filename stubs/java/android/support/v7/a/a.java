/*
 * Stand-in for the support library's action bar, under the shortened name the code calls.
 * It hands on to the framework ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows the up arrow, which reaches the activity as android.R.id.home. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b() {
        actionBar.hide();
    }
}
