package com.jaltavia.superpocket.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Forwards one preview frame, with its size, to a handler; like AutoFocusCallbackHandler, each
 * setHandler call yields at most one message.
 */
final class PreviewCallbackHandler implements Camera.PreviewCallback {
    private final CameraConfigManager configManager;
    /** Without one-shot callbacks the camera keeps calling, so the callback is taken off. */
    private final boolean oneShot;
    private Handler handler;
    private int message;

    PreviewCallbackHandler(CameraConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            Point size = configManager.getCameraResolution();
            handler.obtainMessage(message, size.x, size.y, data).sendToTarget();
            handler = null;
        }
    }
}
