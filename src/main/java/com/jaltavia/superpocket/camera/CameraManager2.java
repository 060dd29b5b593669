/*
 * Holds one process-wide camera session. init creates the single instance and getInstance hands it
 * out; openCamera opens the device, attaches the preview surface, applies parameters through
 * CameraConfigManager, calls CameraStateHelper.onOpened and starts the preview, while closeCamera
 * reports onClosed and releases the device. The camera and previewing fields gate each call, so
 * repeated opens, starts or stops do nothing.
 */
package com.jaltavia.superpocket.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager2 {

	private static final String TAG = CameraManager2.class.getSimpleName();

	static final int sdkVersion;

	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// A non-numeric SDK string falls back to CUR_DEVELOPMENT, above any real API level.
			sdkInt = Build.VERSION_CODES.CUR_DEVELOPMENT;
		}
		sdkVersion = sdkInt;
	}

	private static CameraManager2 instance;

	private final CameraConfigManager configManager;
	private Camera camera;
	private boolean previewing;
	private boolean cameraInitialized;
	private final boolean supportsPreviewCallback;
	private final PreviewCallbackHandler previewCallback;
	private final AutoFocusCallbackHandler autoFocusCallback;

	@SuppressWarnings("deprecation")
	private CameraManager2(Context context) {
		this.configManager = new CameraConfigManager(context);
		// True only above API level 3 (CUPCAKE). The same flag goes to the preview callback
		// handler and decides in stopPreview whether the preview callback is cleared.
		supportsPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;
		previewCallback = new PreviewCallbackHandler(configManager, supportsPreviewCallback);
		autoFocusCallback = new AutoFocusCallbackHandler();
	}

	/**
	 * Returns null until init has run.
	 */
	public static CameraManager2 getInstance() {
		return instance;
	}

	/**
	 * Only the first call creates the instance; later calls ignore their context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager2(context);
		}
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				// Camera.open() returns null when the device has no back-facing camera.
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			// Device parameters are read only on the first successful open; later opens just
			// reapply the desired settings.
			if (!cameraInitialized) {
				cameraInitialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
			CameraStateHelper.onOpened();
			startPreview();
		}
	}

	public void closeCamera() {
		if (camera != null) {
			CameraStateHelper.onClosed();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			if (!supportsPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

}
