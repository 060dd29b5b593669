/*
 * Runs a network speed test screen. A background fetcher gathers candidate servers and the user's
 * position. A click on the start button launches a worker thread that waits for the fetcher, picks
 * the nearest server whose sponsor is not in seenSponsors, and then runs ping, download and upload
 * tests one after another. The worker polls the three testers in a loop and passes every view
 * change to the UI thread, while download and upload speeds also turn a gauge image through
 * speedToAngle. The worker's loops read the destroyed flag, and the static angle fields carry the
 * gauge position from one animation to the next.
 */
package com.jaltavia.superpocket.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.helper.ServerFetcher;
import com.jaltavia.superpocket.util.DownloadTester;
import com.jaltavia.superpocket.util.PingTester;
import com.jaltavia.superpocket.util.UploadTester;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NetSpeedTest extends BaseToolbarActivity {

    /**
     * Created on the UI thread inside each click, so its messages are handled on the main thread;
     * these are the countdown values the worker sends while it waits for servers, and they are
     * shown on the button.
     */
    Handler messageHandler;
    /**
     * Sponsor names (server field 5) to leave out when choosing the nearest server; it starts
     * empty in onCreate.
     */
    HashSet<String> seenSponsors;

    @Override
    public void onResume() {
        super.onResume();

        // Each resume replaces the field with a newly started fetcher, and the worker reads
        // whichever one the field holds when it polls.
        serverFetcher = new ServerFetcher();
        serverFetcher.start();
    }

    /**
     * Set to null after a fetch times out, so the next click starts a new one.
     */
    ServerFetcher serverFetcher = null;
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        // Set before the super call. The worker's loops read this flag on every tick.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Static, so every instance shares them. The worker writes targetAngle from a speed sample,
     * and each UI-thread animation rotates from lastAngle to it and then records it as lastAngle,
     * so the next rotation starts where the gauge stopped.
     */
    static int targetAngle = 0, lastAngle = 0;

    /**
     * Maps a speed in Mbps to a gauge angle in degrees, piecewise linear with a smaller slope in
     * each higher band: 0.5 gives 15, 5 gives 60, 20 gives 120, 40 gives 165 and 100 gives 240.
     * Speeds above 100 return 0, so the gauge swings back to its start. The bands meet at 90 for
     * 10, 150 for 30 and 180 for 50, but 1.0 gives 30 while a value just above 1 gives 36, and the
     * int casts drop fractions.
     */
    public int speedToAngle(double speed) {
        if (speed <= 1.0) {
            return (int) (speed * 30.0);
        } else if (speed <= 10.0) {
            return 30 + (int) (speed * 6.0);
        } else if (speed <= 30.0) {
            return 90 + (int) ((speed - 10.0) * 3.0);
        } else if (speed <= 50.0) {
            return 150 + (int) ((speed - 30.0) * 1.5);
        } else if (speed <= 100.0) {
            return 180 + (int) ((speed - 50.0) * 1.2);
        } else
            return 0;
    }

    /** The test's worker thread has no looper, so its toasts are shown from the UI thread. */
    private void toastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the screen, starts a first server fetch right away, and wires the start button to a
     * worker that runs the whole test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netspeedtest);
        setTitle(R.string.title_activity_netspeedtest);

        final Button button = (Button) findViewById(R.id.startButton);
        // Shared by all readings; it shows at most two decimals, so 12.3456 becomes 12.35.
        final DecimalFormat format = new DecimalFormat("#.##");

        button.setText(getString(R.string.begintest));
        seenSponsors = new HashSet<String>();

        serverFetcher = new ServerFetcher();
        serverFetcher.start();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled for the whole run; only the time-out path and the finished path
                // enable it again, so one test runs at a time.
                button.setEnabled(false);

                // A fetch that timed out left the field null, so a fresh one is started for this
                // run to wait on.
                if (serverFetcher == null) {
                    serverFetcher = new ServerFetcher();
                    serverFetcher.start();
                }

                messageHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int number = msg.what;
                        button.setText("正在选择最佳服务器..." + number);
                    }
                };

                // All waiting and testing happen on this thread, and each view change is posted
                // back with runOnUiThread.
                new Thread(new Runnable() {

                    // These lookups run when the Runnable is built, which happens on the UI thread
                    // inside onClick, before the thread starts.
                    ImageView barView = (ImageView) findViewById(R.id.barImageView);
                    TextView pingView = (TextView) findViewById(R.id.pingTextView);
                    TextView downloadView = (TextView) findViewById(R.id.downloadTextView);
                    TextView uploadView = (TextView) findViewById(R.id.uploadTextView);
                    RotateAnimation animation;

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                button.setText("正在选择最佳服务器...");
                            }
                        });

                        // Allows up to 600 polls 100 ms apart, about 60 seconds, for the fetcher
                        // to report ready; each poll sends the remaining count to messageHandler
                        // for display.
                        int countDown = 600;

                        do {
                            if (serverFetcher.isReady())
                                break;

                            countDown--;
                            try {
                                messageHandler.sendEmptyMessage(countDown);
                                Thread.sleep(100);
                                // On a closed screen, finish is requested, and polling goes on
                                // until the fetcher is ready or the count reaches zero.
                                if (destroyed)
                                    finish();
                            } catch (InterruptedException e) {

                            }
                        } while (countDown > 0);

                        // Zero means the fetcher never reported ready. The button is restored for
                        // a retry, and the fetcher is dropped so the next click starts a new one.
                        if (countDown == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "获取测速服务器失败...", Toast.LENGTH_LONG).show();
                                    button.setEnabled(true);
                                    button.setTextSize(16);
                                    button.setText("重新测试");
                                }
                            });

                            serverFetcher = null;

                            return;
                        }

                        //开始测试
                        HashMap<Integer, String> serverUrls = serverFetcher.getServerUrls();
                        // Shares its keys with serverUrls. Fields used from each list: 0 and 1 are
                        // parsed as latitude and longitude, 3 is shown in parentheses, 5 is the
                        // sponsor name, and 6 is the host with ":8080".
                        HashMap<Integer, List<String>> serverInfo = serverFetcher.getServerInfo();
                        double userLatitude = serverFetcher.getLatitude();
                        double userLongitude = serverFetcher.getLongitude();

                        // The user's position from the fetcher; every server is measured against
                        // it.
                        Location locationA = new Location("Source");

                        locationA.setLatitude(userLatitude);
                        locationA.setLongitude(userLongitude);

                        // Starting bound for the search. A server counts only if it is strictly
                        // closer, so on a tie the first key seen wins. If every server is skipped
                        // or none is closer than this bound, bestServer stays 0 and the entries
                        // under key 0 of both maps are used.
                        double shortestDistance = 1.9349458E07;
                        double bestDistance = 0.0;
                        int bestServer = 0;
                        for (int k : serverUrls.keySet()) {
                            if (seenSponsors.contains(serverInfo.get(k).get(5)))
                                continue;
                            Location locationB = new Location("Dest");
                            List<String> details = serverInfo.get(k);

                            locationB.setLatitude(Double.parseDouble(details.get(0)));
                            locationB.setLongitude(Double.parseDouble(details.get(1)));
                            double distance = locationA.distanceTo(locationB);

                            if (shortestDistance > distance) {
                                bestServer = k;
                                shortestDistance = distance;
                                bestDistance = distance;
                            }
                        }

                        final String urlServer = serverUrls.get(bestServer);
                        final List<String> serverDetails = serverInfo.get(bestServer);

                        // Copied into a final local so the UI-thread Runnable can read it.
                        // distanceTo returns metres, which are shown as km, so 12345.6 m gives
                        // 12.35 km.
                        final double finalDistance = bestDistance;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                button.setTextSize(13);
                                button.setText(String.format("Hosted by %s (%s) [%s km]",
                                        serverDetails.get(5), serverDetails.get(3),
                                        new DecimalFormat("#.##").format(finalDistance / 1000.0)));
                            }
                        });

                        // Clears the three readings before the new run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pingView.setText("0 ms");
                                downloadView.setText("0 Mbps");
                                uploadView.setText("0 Mbps");
                            }
                        });

                        // The ping target is field 6 without its ":8080" part, and PingTester is
                        // given 6 as its count.
                        String serverIP = serverDetails.get(6).replace(":8080", "");
                        int pingTimes = 6;

                        // While its test runs, each list collects one sample per pass.
                        List<Double> dataPing = new ArrayList<Double>();
                        List<Double> dataDownload = new ArrayList<Double>();
                        List<Double> dataUpload = new ArrayList<Double>();

                        // Each done flag latches true once its tester reports finished, and it is
                        // set only at the end of a pass, after that pass's display. The started
                        // flags make each start call happen only once.
                        boolean pingDone = false;
                        boolean downloadDone = false, uploadDone = false;
                        boolean pingStarted = false;
                        boolean downloadStarted = false, uploadStarted = false;

                        final PingTester pingTest = new PingTester(serverIP, pingTimes);

                        // Last path segment of the server URL. Removing it leaves the directory
                        // used as the download base, so a/b/upload.php gives a/b/, while the
                        // upload test uses the full URL; replace removes every occurrence of that
                        // segment.
                        String scriptName = urlServer.split("/")[urlServer.split("/").length - 1];
                        final DownloadTester downloadTest = new DownloadTester(urlServer.replace(scriptName, ""));
                        final UploadTester uploadTest = new UploadTester(urlServer);

                        // Ping, download, then upload: each test starts only in a pass after the
                        // previous one reports finished.
                        while (true) {
                            // A closed screen ends the test, so the worker lets go of it.
                            if (destroyed)
                                return;
                            if (!pingStarted) {
                                pingTest.start();
                                pingStarted = true;
                            }

                            if (pingDone && !downloadStarted) {
                                downloadTest.start();
                                downloadStarted = true;
                            }

                            if (downloadDone && !uploadStarted) {
                                uploadTest.start();
                                uploadStarted = true;
                            }

                            // Once ping has finished, each pass shows the average, or shows an
                            // error toast when the average is 0. Before that, each pass shows and
                            // records the current reading.
                            if (pingDone) {
                                double currentTestValue = pingTest.getAveragePing();
                                if (currentTestValue == 0) {
                                    toastOnUiThread("Ping error...");
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pingView.setText((format.format(pingTest.getAveragePing())) + " ms");
                                        }
                                    });
                                }
                            } else {
                                double currentTestValue = pingTest.getCurrentPing();
                                dataPing.add(currentTestValue);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pingView.setText((format.format(pingTest.getCurrentPing())) + " ms");
                                    }
                                });
                            }

                            // Download readings start only after ping finishes. While the download
                            // runs, each sample also turns the gauge from lastAngle to its new
                            // angle over 100 ms, about the image's centre (pivot at half its width
                            // and height).
                            if (pingDone) {
                                if (downloadDone) {
                                    double currentTestValue = downloadTest.getAverageSpeed();
                                    if (currentTestValue == 0) {
                                        toastOnUiThread("Download error...");
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadView.setText(format
                                                        .format(downloadTest.getAverageSpeed())
                                                        + " Mbps");
                                            }
                                        });
                                    }
                                } else {
                                    final double currentTestValue = downloadTest.getCurrentSpeed();
                                    dataDownload.add(currentTestValue);
                                    targetAngle = speedToAngle(currentTestValue);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            animation = new RotateAnimation(lastAngle, targetAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                                            animation.setInterpolator(new LinearInterpolator());
                                            animation.setDuration(100);
                                            barView.startAnimation(animation);
                                            lastAngle = targetAngle;
                                            downloadView.setText(format
                                                    .format(downloadTest.getCurrentSpeed()) + " Mbps");
                                        }
                                    });
                                }
                            }

                            // Upload mirrors download: live samples drive the gauge until the
                            // tester finishes, after which the average is shown or an error toast
                            // appears.
                            if (downloadDone) {
                                if (uploadDone) {
                                    double uploadRate = uploadTest.getAverageSpeed();

                                    if (uploadRate == 0) {
                                        toastOnUiThread("Upload error...");
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadView.setText(format.format(uploadTest
                                                        .getAverageSpeed()) + " Mbps");
                                            }
                                        });
                                    }
                                } else {
                                    final double currentTestValue = uploadTest.getCurrentSpeed();

                                    targetAngle = speedToAngle(currentTestValue);
                                    dataUpload.add(currentTestValue);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            animation = new RotateAnimation(lastAngle, targetAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                            animation.setInterpolator(new LinearInterpolator());
                                            animation.setDuration(100);
                                            barView.startAnimation(animation);
                                            lastAngle = targetAngle;

                                            uploadView.setText(format.format(uploadTest
                                                    .getCurrentSpeed()) + " Mbps");
                                        }
                                    });
                                }
                            }

                            // Ends in the pass after upload reports finished, once its average is
                            // shown.
                            if (pingDone && downloadDone && uploadDone) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.setEnabled(true);
                                        button.setTextSize(16);
                                        button.setText("重新测试");
                                    }
                                });
                                return;
                            }

                            // Checked after the display steps, so a test's final average appears
                            // in the pass after that test reports finished.
                            if (pingTest.isFinished())
                                pingDone = true;
                            if (downloadTest.isFinished())
                                downloadDone = true;
                            if (uploadTest.isFinished()) {
                                uploadDone = true;
                            }

                            // Polls every 300 ms while ping runs and every 100 ms otherwise, which
                            // matches the 100 ms length of each gauge animation.
                            if (pingStarted && !pingDone)
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                }
                            else
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                        }
                    }
                }).start();
            }
        });
    }
}
