package com.jaltavia.superpocket.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.a.d;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.helper.ShakeDetector;
import com.jaltavia.superpocket.view.CameraPreview;

import java.io.IOException;

/**
 * Full-screen saber effect that draws an image over the camera preview. Each shake plays a random
 * sword sound and vibrates. The colour and the torch depend on whether the screen is being
 * touched.
 */
public class LightSaber extends d {
	ShakeDetector shakeDetector = null;
	private MediaPlayer soundPlayer;
	private Camera.Parameters cameraParams = null;// 定于闪光灯灯光效形的变量
	private Camera camera = null;// 定义相机
	private CameraPreview cameraPreview = null;// 定义预览
	/**
	 * True while a finger is down. It decides which shake effect runs.
	 */
	private boolean touching = false;
	private ImageView lightImage;
	private Vibrator vibrator;

	private Camera openCamera() {// 打开照相机
		Camera cam1 = null;
		try {
			cam1 = Camera.open();
		} catch (Exception ev) {
			ev.printStackTrace();
		}
		return cam1;
	}

	public void playSwordSound() throws IOException {
		// Math.random() is in [0, 1), so num is 1, 2 or 3.
		int num = (int) (Math.random() * 3) + 1;
		// The previous sound's player is released before the next one is made.
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		switch (num) {
		case 1:
			soundPlayer = MediaPlayer.create(LightSaber.this, R.raw.sword1);
			break;
		case 2:
			soundPlayer = MediaPlayer.create(LightSaber.this, R.raw.sword2);
			break;
		case 3:
			soundPlayer = MediaPlayer.create(LightSaber.this, R.raw.sword3);
			break;
		}
		if (soundPlayer != null) {
			soundPlayer.stop();
			soundPlayer.prepare();
			soundPlayer.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lf);
		g().b();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		vibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setOnShakeListener(new SwordShakeListener());
	}

	@Override
	protected void onDestroy() {// 在退出程序时候释放相机
		shakeDetector.unregisterSensor();
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (soundPlayer != null) {
			soundPlayer.release();
		}

		super.onDestroy();
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			touching = false;
			lightImage.setImageResource(R.drawable.red_lb);
		} else if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			lightImage.setImageResource(R.drawable.blue_lb);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {// 挂起会触发事件的传感器，节省电能
		shakeDetector.unregisterSensor();
		super.onPause();
	}

	@Override
	protected void onResume() {// 当用户返回时激活传感器
		shakeDetector.registerSensor();
		// The camera and views are set up only on the first resume, because lightImage is non-null
		// after that. The camera stays open across pauses until onDestroy.
		if (camera == null && lightImage == null) {
			try {
				camera = openCamera();// 当进入该activity时候调用相机

				RelativeLayout container1 = (RelativeLayout) findViewById(R.id.container1);
				// If the camera cannot be opened, an alert is shown and the saber image is still
				// added, just without a preview.
				if (camera != null) {
					cameraPreview = new CameraPreview(getApplicationContext(),
							camera);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Open camera Error!");
					builder.setPositiveButton("OK", null);
					builder.show();
				}
				lightImage = new ImageView(this);
				lightImage.setImageResource(R.drawable.red_lb);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, -1.0F);

				lightImage.setLayoutParams(param);

				if (cameraPreview != null) {
					container1.addView(cameraPreview);
				}
				container1.addView(lightImage);
			} catch (Exception ev) {
				ev.printStackTrace();
			}
		}
		super.onResume();
	}

	private class SwordShakeListener implements ShakeDetector.OnShakeListener {

		@Override
		public void onShake() {
			// With no touch, the saber turns yellow and the torch comes on. After 500 ms, matching
			// the vibration, it goes back to red and the torch goes off.
			if (!touching) {
				try {
					playSwordSound();
					if (camera != null) {
						cameraParams = camera.getParameters();
						cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 开启闪光灯

						camera.setParameters(cameraParams);
					}
					lightImage.setImageResource(R.drawable.yellow_lb);
					vibrator.vibrate(500);
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						lightImage.setImageResource(R.drawable.red_lb);
						if (camera != null) {
							cameraParams = camera.getParameters();
							cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭闪光灯
							camera.setParameters(cameraParams);
						}

					}
				}, 500);
			} else if (touching) {
				try {
					playSwordSound();
				} catch (IllegalStateException ise) {
					ise.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				lightImage.setImageResource(R.drawable.green_lb);
				vibrator.vibrate(500);
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						lightImage.setImageResource(R.drawable.blue_lb);
					}
				}, 500);
			}

		}
	}

}
