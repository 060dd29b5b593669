package com.jaltavia.superpocket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.helper.ValueSmoother;
import com.jaltavia.superpocket.helper.VoiceRecorder;

import java.io.File;
import java.util.Locale;

/**
 * Sound level meter: records from the microphone while the screen shows and turns the peak
 * amplitude into a smoothed level in dB.
 */
public class SoundMeter extends BaseToolbarActivity {
    /** How often the level is read, in ms. */
    private static final int INTERVAL = 200;

    private final VoiceRecorder recorder = new VoiceRecorder();
    private final Handler handler = new Handler();
    private TextView levelText;

    private final Runnable readLevel = new Runnable() {
        @Override
        public void run() {
            float amplitude = recorder.getAmplitude();
            // A peak of 0 (silence, or no reading yet) has no level in dB.
            if (amplitude > 0) {
                ValueSmoother.update((float) (20 * Math.log10(amplitude)));
            }
            levelText.setText(String.format(Locale.US, "%.1f dB", ValueSmoother.current));
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_meter);
        levelText = (TextView) findViewById(R.id.textView_level);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recorder.setOutputFile(new File(getCacheDir(), "sound_meter.3gp"));
        recorder.startRecording();
        handler.post(readLevel);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(readLevel);
        recorder.discardRecording();
        super.onPause();
    }
}
