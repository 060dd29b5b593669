package com.jaltavia.superpocket.tools;

import static com.jaltavia.superpocket.TestSupport.idle;
import static com.jaltavia.superpocket.TestSupport.showTab;
import static com.jaltavia.superpocket.TestSupport.startHome;
import static com.jaltavia.superpocket.TestSupport.tap;
import static com.jaltavia.superpocket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.at;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaltavia.superpocket.activity.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The ROOT tab, through the rooted device's su stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RootTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void massSendScreenStartsAsRoot() throws Exception {
        tap(showTab(startHome(), 2), 0);
        // su runs off the UI thread, which is free at once.
        assertEquals("正在执行，如提示ROOT授权请允许。", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "执行成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chatOpensForTheTypedNumber() {
        Main2Activity home = startHome();
        at grid = showTab(home, 2);
        tap(grid, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入QQ号", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(grid, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("10001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", chat.getDataString());
    }

    private void install(String name, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        return new ActivityManager.RunningAppProcessInfo(name, pid, null);
    }

    @Test
    public void memoryCleanUpEndsOtherAppsProcessesAndReports() throws Exception {
        install("com.example.game", false);
        install("com.example.systemtool", false);
        install("com.android.phone", true);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        running.add(process(app.getPackageName(), android.os.Process.myPid()));
        running.add(process("com.example.game", 4242));
        running.add(process("com.example.game:push", 4243));
        running.add(process("com.example.systemtool", 4244));
        running.add(process("com.android.phone", 1001));
        running.add(process("com.example.uninstalled", 4245));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);

        Main2Activity home = startHome();
        at grid = showTab(home, 2);
        tap(grid, 2);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        tap(grid, 2);
        assertEquals("线程正在执行...", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> "执行结果".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(progress.isShowing());
        assertEquals("Killed  -->PID:4242 | ProcessName:com.example.game\n"
                + "Killed  -->PID:4243 | ProcessName:com.example.game:push\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowProcess.wasKilled(4242) && ShadowProcess.wasKilled(4243));
        assertFalse(ShadowProcess.wasKilled(1001) || ShadowProcess.wasKilled(4244) || ShadowProcess.wasKilled(4245));
    }
}
