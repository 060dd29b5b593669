/*
 * Stand-in for the support library's pager adapter of fragments, under the shortened name the code
 * calls: a(int) the page's fragment, b() the page count, c(int) the page title.
 */
package android.support.v4.b;

import android.view.ViewGroup;

public abstract class s {
    private final p fragmentManager;

    public s(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract k a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    /** Puts the page's fragment into the page's container. */
    public void instantiateItem(ViewGroup page, int position) {
        fragmentManager.manager.beginTransaction().add(page.getId(), a(position)).commit();
    }
}
