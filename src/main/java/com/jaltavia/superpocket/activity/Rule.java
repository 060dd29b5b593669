/*
 * Shows one of two ruler screens, chosen by the int extra "Rule": with 1 or no extra, a
 * full-screen LineRulerView; otherwise a layout with a toggle that shows a camera preview. In
 * camera mode the preview opens at once when the surface already exists, or later from
 * surfaceCreated, and surfaceReady tracks which case applies. Pausing, turning the toggle off or
 * destroying the screen stops it again.
 */
package com.jaltavia.superpocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.d;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.camera.CameraManager2;
import com.jaltavia.superpocket.view.LineRulerView;

import java.io.IOException;

/**
 * ruler
 */
public class Rule extends d implements SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener {

	SurfaceView surfaceView;
	private ToggleButton cameraToggle;
	private boolean surfaceReady;
	/**
	 * 1 for the ruler view and 2 for the camera layout; the lifecycle methods touch the camera
	 * only in mode 2.
	 */
	public int mode;
	private int previewWidth;
	private int previewHeight;

	/**
	 * surfaceView is assigned only here, which is why the toggle handler checks it for null. If
	 * the surface already exists the camera opens at once; otherwise the activity registers for
	 * surface callbacks and surfaceCreated opens it.
	 */
	private void attachSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		SurfaceHolder holder = surfaceView.getHolder();
		if (surfaceReady) {
			startPreview(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	private void stopCamera() {
		CameraManager2.getInstance().stopPreview();
		CameraManager2.getInstance().closeCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent.getIntExtra("Rule",1) == 1){
			mode = 1;
			setContentView(new LineRulerView(this));
			g().b();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			mode = 2;
			setContentView(R.layout.activity_rule);
			g().b();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			CameraManager2.init(getApplication());
			surfaceReady = false;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			previewWidth = dm.widthPixels;
			previewHeight = dm.heightPixels;
			cameraToggle = (ToggleButton) findViewById(R.id.camera_swicth);
			cameraToggle.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// if turn on camera, connect preview
			if (surfaceView != null) {
				surfaceView.setVisibility(View.VISIBLE);
			}
			attachSurface();
		}else {
			if (surfaceView != null) {
				surfaceView.setVisibility(View.INVISIBLE);
			}
			stopCamera();
		}
	}

	@Override
	protected void onDestroy() {
		if (mode ==2){
			CameraManager2.getInstance().stopPreview();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mode ==2)stopCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mode == 2)attachSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera once per surface creation, even when several attachSurface
		// calls have added the callback.
		if (!surfaceReady) {
			surfaceReady = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * Failures while opening the camera are caught and ignored, leaving the surface without a
	 * preview.
	 */
	private void startPreview(SurfaceHolder holder) {
		try {
			CameraManager2.getInstance().openCamera(holder);
		} catch (IOException ignored) {
		}catch (RuntimeException e){
		}
	}

}
