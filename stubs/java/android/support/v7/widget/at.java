/*
 * Stand-in for the support library's RecyclerView, under the shortened name the code calls: a view
 * that shows an adapter's items in a grid of the layout manager's columns, and offers every touch
 * to its touch listeners first. Nested: v the item holder, k the touch listener, a the adapter.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class at extends GridLayout {
    private final List<k> touchListeners = new ArrayList<>();
    /** The listener that took over the current gesture, if any. */
    private k activeListener;
    private GridLayoutManager layoutManager;

    public at(Context context) {
        super(context);
    }

    /** A size hint only: this view lays out all its items anyway. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(a adapter) {
        adapter.recyclerView = this;
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            v holder = adapter.onCreateViewHolder(this);
            adapter.onBindViewHolder(holder, i);
            holder.a_3.setTag(holder);
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            params.width = 0;
            params.setMargins(4, 4, 4, 4);
            addView(holder.a_3, params);
        }
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        setColumnCount(layoutManager.spanCount);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void a(k listener) {
        touchListeners.add(listener);
    }

    /** The child under the point, as it shows (moved items included), or null. */
    public View a(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    public v a(View child) {
        return (v) child.getTag();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (activeListener == null) {
            for (k listener : touchListeners) {
                if (listener.a(this, event)) {
                    activeListener = listener;
                    break;
                }
            }
        }
        if (activeListener != null) {
            activeListener.b(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeListener = null;
            }
            return true;
        }
        super.dispatchTouchEvent(event);
        // Keeps the gesture coming here, as a list that scrolls does.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (k listener : touchListeners) {
            listener.a(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /** The item holder: a_3 is its view. */
    public static class v {
        public final View a_3;

        public v(View view) {
            a_3 = view;
        }

        /** The position where the item shows now. */
        public final int d() {
            return a_3.getParent() instanceof ViewGroup ? ((ViewGroup) a_3.getParent()).indexOfChild(a_3) : -1;
        }

        public final int e() {
            return d();
        }
    }

    /** Sees every touch: a(...) first, and b(...) for the rest of a gesture it took over. */
    public interface k {
        boolean a(at recyclerView, MotionEvent event);

        void b(at recyclerView, MotionEvent event);

        void a(boolean disallowIntercept);
    }

    /** The adapter: makes and binds one holder for each item, and tells the view of changes. */
    public abstract static class a {
        at recyclerView;

        public abstract v onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(v holder, int position);

        public abstract int getItemCount();

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            View child = recyclerView.getChildAt(fromPosition);
            recyclerView.removeViewAt(fromPosition);
            recyclerView.addView(child, toPosition);
        }

        public final void notifyItemRemoved(int position) {
            recyclerView.removeViewAt(position);
        }
    }
}
