package com.jaltavia.superpocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.at;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavia.superpocket.activity.Main2Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: the home screen, its tabs and its tiles. */
public final class TestSupport {

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time and the main looper's time pass together until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static Main2Activity startHome() {
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle(0);
        return home;
    }

    /** Chooses the tab and gives the grid that it shows. */
    public static at showTab(Main2Activity home, int tab) {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        idle(0);
        ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.container)).getChildAt(tab);
        return (at) page.getChildAt(0);
    }

    /** A finger event at the middle of the tile. */
    public static void touch(at grid, int action, View tile) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f, 0));
    }

    public static void tap(at grid, int position) {
        View tile = grid.getChildAt(position);
        touch(grid, MotionEvent.ACTION_DOWN, tile);
        touch(grid, MotionEvent.ACTION_UP, tile);
    }

    /** Taps the tile on the tab and gives what it starts. */
    public static Intent openTool(int tab, int position) {
        Main2Activity home = startHome();
        tap(showTab(home, tab), position);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the tile of the first tab and picks the entry of the dialog it asks with. */
    public static Intent openToolEntry(int position, int entry) {
        Main2Activity home = startHome();
        tap(showTab(home, 0), position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The view under root that shows the text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(0);
        return activity;
    }
}
