/*
 * Stand-in for the support library's ItemTouchHelper, under the shortened names the code calls:
 * drag support for the list view `at`, and its callback a_2. While a holder is dragged it follows
 * the finger; each time it passes over another item the callback is asked to move it, and on
 * release the callback ends the drag.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.at;
import android.view.MotionEvent;
import android.view.View;

public class a implements at.k {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG = 2;

    private final a_2 callback;
    private at recyclerView;
    private at.v selected;
    private float lastX, lastY, startX, startY;
    private int startLeft, startTop;

    public a(a_2 callback) {
        this.callback = callback;
    }

    public void a(at recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.a(this);
    }

    /** Starts dragging the holder from where the finger is, if the callback allows dragging it. */
    public void a(at.v holder) {
        if ((callback.a(recyclerView, holder) >> (STATE_DRAG * 8) & 0xff) == 0) {
            return;
        }
        selected = holder;
        startX = lastX;
        startY = lastY;
        startLeft = holder.a_3.getLeft();
        startTop = holder.a_3.getTop();
        callback.b(holder, STATE_DRAG);
    }

    @Override
    public boolean a(at recyclerView, MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return selected != null;
    }

    @Override
    public void b(at recyclerView, MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        View view = selected.a_3;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from where the item is laid out now, which changes as it is moved.
                float dX = lastX - startX - (view.getLeft() - startLeft);
                float dY = lastY - startY - (view.getTop() - startTop);
                callback.a(null, recyclerView, selected, dX, dY, STATE_DRAG, true);
                View target = itemUnder(view.getLeft() + dX + view.getWidth() / 2f, view.getTop() + dY + view.getHeight() / 2f);
                if (target != null) {
                    callback.b(recyclerView, selected, recyclerView.a(target));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                at.v dropped = selected;
                selected = null;
                callback.b(null, STATE_IDLE);
                callback.c(recyclerView, dropped);
                break;
        }
    }

    @Override
    public void a(boolean disallowIntercept) {
    }

    /** The laid-out item other than the dragged one under the point, or null. */
    private View itemUnder(float x, float y) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != selected.a_3 && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /** The callback: which moves are allowed, and what happens on move, swipe, drop and draw. */
    public abstract static class a_2 {

        /** Movement flags, made with b(dragFlags, swipeFlags). */
        public abstract int a(at recyclerView, at.v holder);

        /** Directions for idle, swipe and drag, one byte each. */
        public static int b(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) | swipeFlags << 8 | dragFlags << (STATE_DRAG * 8);
        }

        /** Whether a long press starts a drag. */
        public boolean a() {
            return true;
        }

        /** Whether items can be swiped away. */
        public boolean b() {
            return true;
        }

        /** Asked to move source to target's place; true when it was moved. */
        public abstract boolean b(at recyclerView, at.v source, at.v target);

        public abstract void a(at.v holder, int direction);

        /** The selected holder and the new state (0 idle, 1 swipe, 2 drag); null when it ends. */
        public void b(at.v holder, int actionState) {
        }

        /** The drag has ended: the item goes back to its place. */
        public void c(at recyclerView, at.v holder) {
            holder.a_3.setTranslationX(0);
            holder.a_3.setTranslationY(0);
        }

        /** Draws the moving item; this stand-in moves its view instead of drawing it. */
        public void a(Canvas canvas, at recyclerView, at.v holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            holder.a_3.setTranslationX(dX);
            holder.a_3.setTranslationY(dY);
        }
    }
}
