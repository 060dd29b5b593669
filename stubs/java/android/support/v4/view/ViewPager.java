/*
 * Stand-in for the support library's ViewPager: a view group that holds one page for each of the
 * adapter's fragments and shows one page at a time.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.b.s;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private s adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(s adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.b(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page);
            adapter.instantiateItem(page, i);
        }
        setCurrentItem(0);
    }

    public s getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
    }
}
