/*
 * Times the round trip to a payment host with the system ping and turns the mean into a rate of
 * one grab per round trip. Ping runs on its own thread, and a second thread waits for it, so the
 * click handler returns at once. The result is posted back to the UI thread. The button stays
 * disabled from the click until the result is shown, so one activity runs one test at a time.
 */
package com.jaltavia.superpocket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.util.PingTester;

import java.text.DecimalFormat;

/**
 * Red packet speed test: the round trip to the payment server, and from it how many grabs a second
 * the connection allows, one round trip each.
 */
public class SpeedTest extends BaseToolbarActivity {
    /** The setting that names the payment server: -Dsuperpocket.payserver=host. */
    static final String PAY_SERVER = "superpocket.payserver";
    /**
     * This is the number of echo requests passed to ping as -c. The average covers only the
     * replies that came back.
     */
    private static final int PING_TIMES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        final Button button = (Button) findViewById(R.id.button_speed_test);
        final TextView resultView = (TextView) findViewById(R.id.textView_result);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setEnabled(false);
                resultView.setText("正在测试...");
                // The host comes from the system property when it is set, and otherwise from the
                // default named here.
                final PingTester pingTest = new PingTester(System.getProperty(PAY_SERVER, "pay.qq.com"), PING_TIMES);
                pingTest.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // join blocks this helper thread, not the UI thread, until ping has
                            // finished.
                            pingTest.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final double ping = pingTest.getAveragePing();
                        // Views may be changed only on the UI thread, so the result is shown
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No answer at all gives an average of 0: a failure, not a speed.
                                if (ping == 0) {
                                    resultView.setText("连接支付服务器失败");
                                } else {
                                    DecimalFormat format = new DecimalFormat("#.##");
                                    // For example, an average of 40 ms gives 1000 / 40 = 25 grabs
                                    // a second, printed with at most two decimals.
                                    resultView.setText("延迟：" + format.format(ping) + " ms\n抢红包速度："
                                            + format.format(1000 / ping) + " 次/秒");
                                }
                                // The button is re-enabled on both paths, after the text is set.
                                button.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
