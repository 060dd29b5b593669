/*
 * Stand-in for the design library's TabLayout: one tab for each of the pager's pages, titled from
 * its adapter; choosing a tab shows its page.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.b.s;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    private static final int SELECTED = 0xFF1A237E;
    private static final int NORMAL = 0xFF3F51B5;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tabs here are plain TextView children with fixed colours that follow only tab clicks; the
     * library's TabLayout is a scrolling view of Tab objects that also follows pager swipes.
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        s adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.b(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.c(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                    select(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == page);
            getChildAt(i).setBackgroundColor(i == page ? SELECTED : NORMAL);
        }
    }
}
