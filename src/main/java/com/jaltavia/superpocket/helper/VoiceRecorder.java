/*
 * Records from the microphone into one file, with one MediaRecorder at a time. The caller sets
 * outputFile, then startRecording builds a new recorder that writes 3GPP with AMR-NB to that file.
 * stopRecording stops and releases the recorder. discardRecording also deletes the file and clears
 * the path. The recording flag records whether start() succeeded, which is what decides if
 * stopRecording calls stop().
 */
package com.jaltavia.superpocket.helper;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private MediaRecorder recorder;
    public File outputFile;

    /**
     * Returns the recorder's getMaxAmplitude value, 0 when that call throws
     * IllegalArgumentException, or 5 when there is no recorder.
     */
    public float getAmplitude() {
        float amplitude;
        if (recorder != null) {
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (IllegalArgumentException e) {
                amplitude = 0;
                e.printStackTrace();
            }
        } else {
            amplitude = 5;
        }
        return amplitude;
    }

    public boolean recording = false;

    public void setOutputFile(File mOutputFile) {
        outputFile = mOutputFile;
    }

    /**
     * Returns false at once when no output file is set; it returns true only after prepare() and
     * start() both succeed.
     */
    public boolean startRecording() {
        boolean result = false;//返回Boolean判断是否开始录音
        if (outputFile != null) {
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//源为MIC
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//输出格式
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(outputFile.getAbsolutePath());//输出文件

                recorder.prepare();
                recorder.start();
                recording = true;
                result = true;
            } catch (IOException e) {//路径异常
                // An IOException comes before start() succeeds, so the recorder is reset and
                // released here without a stop.
                recorder.reset();
                recorder.release();
                recorder = null;
                recording = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {//录音机的状态异常
                // recording is still false at this point, so stopRecording skips stop() and only
                // releases the recorder and drops it.
                stopRecording();
                e.printStackTrace();
                recording = false;
            }
        }
        return result;
    }


    public void stopRecording() {
        if (recorder != null) {
            // Stop happens only while recording, and a failed stop is only printed. The recorder is
            // released and the reference dropped either way.
            if (recording) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            recorder.release();
            recorder = null;
            recording = false;
        }
    }

    /**
     * The file is deleted after the recorder is released. Clearing outputFile makes startRecording
     * return false until a new file is set.
     */
    public void discardRecording() {
        stopRecording();
        if (outputFile != null) {
            outputFile.delete();
            outputFile = null;
        }
    }
}
