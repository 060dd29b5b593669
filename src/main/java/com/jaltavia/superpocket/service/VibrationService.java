/*
 * Runs a repeating vibration in the background. Each start command reads a period and a length in
 * milliseconds from the "time1" and "time2" extras. When both are positive, it replaces any
 * running pattern with a timer that vibrates for the length once per period, starting at once. The
 * vibrator is fetched once in onCreate and used by the timer task. stopVibration runs before each
 * new pattern and on destroy, and cancels both the timer and any vibration in progress.
 */
package com.jaltavia.superpocket.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class VibrationService extends Service {
    private Vibrator vibrator;
    private Timer timer;

    public VibrationService() {
    }

    private void stopVibration() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void startVibration(long period, final int length) {
        // Cancelling first means repeated start commands never leave two timers vibrating.
        stopVibration();

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                vibrator.vibrate(length);
            }
        };

        // Delay 0 fires the first vibration immediately, then again every period milliseconds;
        // e.g. period 1000 and length 300 buzz for 300 ms about once a second.
        timer.schedule(timerTask, 0, period);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopVibration();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, so there is nothing to repeat.
        if (intent == null)
            return START_NOT_STICKY;
        int period = intent.getIntExtra("time1", 0);
        int length = intent.getIntExtra("time2", 0);

        // Absent extras read as 0, so such an intent only shows the toast and leaves any running
        // pattern untouched.
        if (period > 0 && length > 0) {
            startVibration(period, length);
        } else {
            Toast.makeText(getApplicationContext(), "Vibration time should be >0", Toast.LENGTH_SHORT).show();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
