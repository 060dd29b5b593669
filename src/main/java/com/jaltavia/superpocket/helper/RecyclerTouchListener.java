/*
 * Feeds each touch event of the given list view into a gesture detector and turns single taps and
 * long presses into onItemClick and onItemLongPress calls for the holder under the finger. Both
 * hooks are empty here, so callers subclass this listener and override the ones they need.
 */
package com.jaltavia.superpocket.helper;

import android.support.v7.widget.at;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements at.k {

    private at recyclerView;
    private android.support.v4.view.e gestureDetector;

    public RecyclerTouchListener(at recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new android.support.v4.view.e(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean a(at rv, MotionEvent e) {
        // The event is only observed, never claimed: the result is false whatever the detector did
        // with it.
        gestureDetector.a(e);
        return false;
    }

    @Override
    public void b(at rv, MotionEvent e) {
        gestureDetector.a(e);
    }

    @Override
    public void a(boolean disallowIntercept) {
    }

    public void onItemClick(at.v holder) {
    }

    public void onItemLongPress(at.v holder) {
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that lands outside every child finds no view and is ignored, so the hooks
            // never receive a null holder.
            View taplayout = recyclerView.a(e.getX(), e.getY());
            if (taplayout != null) {
                at.v vh = recyclerView.a(taplayout);
                onItemClick(vh);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View longTapLayout = recyclerView.a(e.getX(), e.getY());
            if (longTapLayout != null) {
                at.v vh = recyclerView.a(longTapLayout);
                onItemLongPress(vh);
            }
        }
    }
}
