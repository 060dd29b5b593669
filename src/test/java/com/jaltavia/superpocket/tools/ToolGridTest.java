package com.jaltavia.superpocket.tools;

import static com.jaltavia.superpocket.TestSupport.idle;
import static com.jaltavia.superpocket.TestSupport.showTab;
import static com.jaltavia.superpocket.TestSupport.startHome;
import static com.jaltavia.superpocket.TestSupport.tap;
import static com.jaltavia.superpocket.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.at;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.activity.Bottle;
import com.jaltavia.superpocket.activity.Main2Activity;
import com.jaltavia.superpocket.model.ToolItem;
import com.jaltavia.superpocket.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reorder tools by long press and drag; the order is kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class ToolGridTest {

    private static List<String> titles(at grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Long press on the first tile, drag it onto the one at the target position, let go. */
    private static void drag(at grid, int target) {
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        idle(1000);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(target));
        idle(0);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(target));
        idle(0);
    }

    @Test
    public void eachTabKeepsItsDraggedOrderAfterARestart() {
        Main2Activity home = startHome();
        List<List<String>> dragged = new ArrayList<>();
        for (int tab = 0; tab < 3; tab++) {
            at grid = showTab(home, tab);
            List<String> expected = titles(grid);
            expected.add(2, expected.remove(0));
            drag(grid, 2);
            assertEquals(70, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            assertEquals(expected, titles(grid));
            dragged.add(expected);
        }

        Main2Activity restarted = startHome();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(dragged.get(tab), titles(showTab(restarted, tab)));
        }
        // The tile keeps its tool where it went: the bottle is now third.
        tap(showTab(restarted, 0), 2);
        assertEquals(Bottle.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0 转瓶子", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedListOfTheWrongSizeFallsBackToTheDefaults() {
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).saveObject("items",
                new ArrayList<>(Arrays.asList(new ToolItem(6, "分贝计", ""), new ToolItem(0, "转瓶子", ""))));
        List<String> shown = titles(showTab(startHome(), 0));
        assertEquals(Arrays.asList("转瓶子", "按摩器", "光剑", "警笛", "尺子", "手电", "分贝计"), shown);
    }
}
