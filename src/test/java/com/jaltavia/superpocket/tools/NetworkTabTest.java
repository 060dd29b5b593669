/*
 * Robolectric tests of the network tab against a local HTTP server, started on a free port before
 * each test. The server's address reaches the screens through system properties, which are cleared
 * after each test. The red-packet test, the full speed test and UploadTester are run by pressing
 * start and waiting until the button is enabled again; the test then checks the text shown or the
 * toasts raised. Failures are brought about by pointing the pay server at a .invalid name, serving
 * a server list whose entries lead nowhere, or stopping the server. Other tests cover the needle's
 * angle scale, the mobile-data warning and the tiles not yet offered.
 */
package com.jaltavia.superpocket.tools;

import static com.jaltavia.superpocket.TestSupport.idle;
import static com.jaltavia.superpocket.TestSupport.openTool;
import static com.jaltavia.superpocket.TestSupport.showTab;
import static com.jaltavia.superpocket.TestSupport.start;
import static com.jaltavia.superpocket.TestSupport.startHome;
import static com.jaltavia.superpocket.TestSupport.tap;
import static com.jaltavia.superpocket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.at;
import android.widget.Button;
import android.widget.TextView;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.activity.Main2Activity;
import com.jaltavia.superpocket.activity.NetSpeedTest;
import com.jaltavia.superpocket.activity.SpeedTest;
import com.jaltavia.superpocket.util.UploadTester;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import speedtest.SpeedTestServer;

/** The network tab, against the speed-test stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTabTest {
    private HttpServer server;

    @Before
    public void pointTheSettingsAtThisMachine() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        server = SpeedTestServer.start(0);
        System.setProperty("superpocket.speedtest", "http://localhost:" + server.getAddress().getPort());
        System.setProperty("superpocket.payserver", "localhost");
    }

    @After
    public void stopTheServer() {
        // The properties are cleared so that no later test sees this test's port or host.
        server.stop(0);
        System.clearProperty("superpocket.speedtest");
        System.clearProperty("superpocket.payserver");
    }

    private static void onMobileData(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, network type, subtype 0, available, and connected
        // as given.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected));
    }

    private static String runRedPacketTest() throws Exception {
        SpeedTest screen = start(SpeedTest.class, openTool(1, 0));
        Button button = (Button) screen.findViewById(R.id.button_speed_test);
        // The button must be disabled while the test runs; its being enabled again marks the end.
        button.performClick();
        assertFalse(button.isEnabled());
        waitUntil(button::isEnabled);
        return ((TextView) screen.findViewById(R.id.textView_result)).getText().toString();
    }

    @Test
    public void redPacketTestShowsTheLatencyAndTheGrabSpeed() throws Exception {
        String result = runRedPacketTest();
        assertTrue(result, result.matches("延迟：[0-9.]+ ms\n抢红包速度：[0-9.]+ 次/秒"));
    }

    @Test
    public void redPacketTestSaysSoWhenTheServerDoesNotAnswer() throws Exception {
        // Overrides for this test only the value set in @Before; @After clears it. A .invalid name
        // never resolves.
        System.setProperty("superpocket.payserver", "payment.invalid");
        assertEquals("连接支付服务器失败", runRedPacketTest());
    }

    private static NetSpeedTest openSpeedTest() {
        // Mobile data is reported off so that no warning dialog comes before the screen opens.
        onMobileData(false);
        return start(NetSpeedTest.class, openTool(1, 1));
    }

    /** Presses start and gives every text the button showed until it offers a new test. */
    private List<String> runSpeedTest(NetSpeedTest screen) throws Exception {
        Button button = (Button) screen.findViewById(R.id.startButton);
        assertEquals("开始测试", button.getText().toString());
        button.performClick();
        List<String> shown = new ArrayList<>();
        // Each poll records the button's current text, so progress texts that the button showed
        // only briefly are kept too.
        waitUntil(() -> {
            shown.add(button.getText().toString());
            return button.isEnabled();
        });
        assertEquals("重新测试", button.getText().toString());
        return shown;
    }

    @Test
    public void speedTestUsesTheNearestServerForPingDownloadAndUpload() throws Exception {
        NetSpeedTest screen = openSpeedTest();
        List<String> shown = runSpeedTest(screen);
        // The nearest server's line must appear among the button texts, with a distance from 160
        // up to, but not including, 170 km.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("Hosted by Loopback East \\(China\\) \\[16[0-9](\\.[0-9]+)? km]")));
        // Each pattern needs at least one nonzero digit, so a reading of 0 or 0.0 fails.
        assertTrue(((TextView) screen.findViewById(R.id.pingTextView)).getText().toString().matches("[0-9.]*[1-9][0-9.]* ms"));
        assertTrue(((TextView) screen.findViewById(R.id.downloadTextView)).getText().toString().matches("[0-9.]*[1-9][0-9.]* Mbps"));
        assertTrue(((TextView) screen.findViewById(R.id.uploadTextView)).getText().toString().matches("[0-9.]*[1-9][0-9.]* Mbps"));
    }

    @Test
    public void uploadSpeedIsTheRateAtWhichTheServerReadsThePosts() throws Exception {
        double mbps = 16; // 2 MB/s
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Reading is paced to mbps: after read bytes, the handler sleeps until start + read × 8 /
        // mbps × 1000 ns. For example, after 2,000,000 bytes that is 16,000,000 / 16 × 1000 ns = 1
        // s. The 200 answer, with no body, is sent only after the whole post has been read.
        slow.createContext("/upload.php", exchange -> {
            long start = System.nanoTime();
            long read = 0;
            byte[] buffer = new byte[20000];
            try (InputStream in = exchange.getRequestBody()) {
                for (int count; (count = in.read(buffer)) != -1; read += count) {
                    long due = start + (long) (read * 8 / mbps * 1000);
                    Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1000000));
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            UploadTester upload = new UploadTester("http://localhost:" + slow.getAddress().getPort() + "/upload.php");
            upload.start();
            // The five posts total 7,750 kB, which at 2 MB/s takes about 3.9 s, well inside the 30
            // s cap.
            upload.join(30000);
            assertTrue(upload.isFinished());
            // Both speeds must be within a third of 16 Mbps, that is between about 10.7 and 21.3.
            assertEquals(mbps, upload.getCurrentSpeed(), mbps / 3);
            assertEquals(mbps, upload.getAverageSpeed(), mbps / 3);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void speedTestSaysWhichPartFailed() throws Exception {
        String address = "localhost:" + server.getAddress().getPort();
        // Nothing answers the host's ping, and the server has no such folder to download from or post to.
        byte[] list = ("<settings><servers><server url=\"http://" + address + "/missing/upload.php\" lat=\"30\" lon=\"120\""
                + " name=\"Hangzhou\" country=\"China\" cc=\"CN\" sponsor=\"Unreachable\" id=\"1\" host=\"ping.invalid:8080\"/>"
                + "</servers></settings>").getBytes("UTF-8");
        // The old handler is removed first, because HttpServer refuses to create a context on a
        // path that is already taken.
        server.removeContext("/speedtest-servers-static.php");
        server.createContext("/speedtest-servers-static.php", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        runSpeedTest(openSpeedTest());
        // The last shows only in the pass after the upload ends, where its average is shown.
        for (String error : new String[] {"Ping error...", "Download error...", "Upload error..."}) {
            assertTrue(error, ShadowToast.showedToast(error));
        }
    }

    @Test
    public void needleAngleFollowsTheSpeedScale() {
        double[] mbps = {0.5, 1, 5, 20, 40, 75, 100, 150};
        int[] degrees = {15, 30, 60, 120, 165, 210, 240, 0};
        // The screen is built without any lifecycle, so speedToAngle is checked on its own, with
        // no views.
        NetSpeedTest screen = new NetSpeedTest();
        for (int i = 0; i < mbps.length; i++) {
            // Each speed maps to the angle at the same index. The last pair expects 0 for 150
            // Mbps.
            assertEquals(degrees[i], screen.speedToAngle(mbps[i]));
        }
    }

    @Test
    public void speedTestWithoutAServerListSaysSoAndOffersANewTest() throws Exception {
        // The server is stopped before the screen opens, so fetching the server list fails.
        server.stop(0);
        runSpeedTest(openSpeedTest());
        assertEquals("获取测速服务器失败...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onMobileDataTheSpeedTestAsksFirst() {
        onMobileData(true);
        Main2Activity home = startHome();
        at grid = showTab(home, 1);
        tap(grid, 1);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(warning).getTitle().toString());
        // Cancelling the warning must start nothing. Confirming must show the toast and open the
        // speed test.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(shadowOf(home).getNextStartedActivity());

        tap(grid, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("有钱就是任性！", ShadowToast.getTextOfLatestToast());
        assertEquals(NetSpeedTest.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolsNotYetOfferedSaySo() {
        Main2Activity home = startHome();
        for (int position = 2; position < 4; position++) {
            // The toast record is cleared each round, so the toast from position 2 cannot satisfy
            // the check for position 3.
            ShadowToast.reset();
            tap(showTab(home, 1), position);
            assertEquals("该功能内测中，敬请期待！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }
}
