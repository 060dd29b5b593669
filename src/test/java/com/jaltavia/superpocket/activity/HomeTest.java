/*
 * Robolectric tests of launch and the home screen. The launcher entry opens a splash that moves on
 * to the home activity after at least half a second. The home screen's three tabs each show only
 * their own page, and the toolbar menu reaches settings and comes back. Two back presses end the
 * process. The last test installs a security manager so that System.exit throws instead of ending
 * the JVM, and it checks the camera state that CameraManager2 and CameraStateHelper keep for the
 * whole process.
 */
package com.jaltavia.superpocket.activity;

import static com.jaltavia.superpocket.TestSupport.idle;
import static com.jaltavia.superpocket.TestSupport.showTab;
import static com.jaltavia.superpocket.TestSupport.start;
import static com.jaltavia.superpocket.TestSupport.startHome;
import static com.jaltavia.superpocket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.at;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.camera.CameraManager2;
import com.jaltavia.superpocket.camera.CameraStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;

/** Splash, home with three tabs, settings, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherShowsTheSplashThenTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, so the next assertion proves that MainActivity
        // is the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The clock is read before setup, so the 500 ms lower bound below covers the whole time
        // the splash is shown.
        Instant started = Instant.now();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity two lines
        // down can still take it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Only a lower bound is checked: the splash must not hand over sooner than 500 ms.
        assertTrue(Duration.between(started, Instant.now()).toMillis() >= 500);
        assertEquals(Main2Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsShowTheirOwnGrids() {
        Main2Activity home = startHome();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        // Both arrays are indexed by tab: the expected tab title and the title of the first tile
        // on that tab's grid.
        String[] titles = {"生活娱乐", "网络功能", "ROOT功能"};
        String[] firstTiles = {"转瓶子", "抢红包测速", "QQ群发"};
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.container);
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(titles[tab], ((TextView) tabs.getChildAt(tab)).getText().toString());
            at grid = showTab(home, tab);
            assertEquals(firstTiles[tab], ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
            // Of the container's three pages, only the one whose index equals the selected tab may
            // be shown.
            for (int page = 0; page < 3; page++) {
                assertEquals(page == tab, pages.getChildAt(page).isShown());
            }
        }
    }

    @Test
    public void menuOpensSettingsWhoseUpArrowGoesHome() {
        Main2Activity home = startHome();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when some handler took the settings item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        // Robolectric records started activities without launching them, so the intent is fed to
        // start to build the settings screen.
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("设置", settings.getActionBar().getTitle().toString());
        // android.R.id.home is the item id that the up arrow sends.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Main2Activity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceReleasesTheCameraAndEnds() throws Exception {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity home = controller.get();
        // The camera is opened first, so that the release on exit can be seen in the last
        // assertion.
        CameraManager2.init(home.getApplication());
        CameraManager2.getInstance().openCamera(null);
        assertTrue(CameraStateHelper.isOpen());

        // The first press must only show the toast and leave the activity running.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // While the trap is installed, System.exit throws out of onBackPressed, so reaching fail
        // means exit was never called. The finally block removes the trap so later code runs
        // without it.
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            home.onBackPressed();
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertEquals(Integer.valueOf(0), trap.status);
        } finally {
            System.setSecurityManager(null);
        }
        // These checks pass only if finish and the camera release ran before System.exit threw.
        assertTrue(home.isFinishing());
        assertFalse(CameraStateHelper.isOpen());
        idle(0);
    }

    /** Stops System.exit, which would end the test run, and keeps its status. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Stays null until checkExit is called.
         */
        Integer status;

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The status is stored before throwing, because the exception stops System.exit before
            // the JVM halts.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
