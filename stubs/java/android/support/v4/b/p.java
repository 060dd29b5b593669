/*
 * Stand-in for the support library's fragment manager, under the shortened name the code calls.
 * It holds the framework FragmentManager.
 */
package android.support.v4.b;

import android.app.FragmentManager;

public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }
}
