package com.jaltavia.superpocket.activity;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.a.d;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Light extends d implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private final String logTag = "FlashLightActivity";
    public CameraManager cameraManager = null;
    private String cameraId = null;
    private boolean hasFlash = false;
    Camera legacyCamera;
    Camera.Parameters legacyParams;
    ToggleButton torchToggle;
    TextView intervalLabel;
    SeekBar intervalSeekBar;
    /**
     * Milliseconds between torch toggles in blinking mode. onCreate replaces this with 510, and
     * onProgressChanged keeps it in step with the seek bar.
     */
    int flashInterval = 1000;
    /**
     * Read by the blink thread on every pass. Setting it to false ends the loop at its next check,
     * up to one flashInterval later.
     */
    boolean flashLoopRunning = false;
    boolean flashModeEnabled = false;
    RadioGroup modeGroup;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession = null;
    private CaptureRequest captureRequest = null;
    private Surface previewSurface;
    private SurfaceTexture surfaceTexture;
    boolean torchOn = false;

    /**
     * Counts through all the cameras to find out whether given Android device
     * has a flash on the back side.
     */
    private void findFlashCamera() {
        try {
            // The first camera that is not front-facing, has a stream map and has a flash wins.
            // Without one, the last such camera is kept and hasFlash is false. If no camera
            // qualifies, cameraId stays null and hasFlash stays false.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);

                // We only want rear facing cameras. Front camera is at 0 position but is useless here.
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null)
                    continue;
                cameraId = id;
                hasFlash = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash)
                    break;
            }
        } catch (CameraAccessException cae) {
            Toast.makeText(this, "打开相机失败：" + cae.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the selected camera and starts a capture session once it is opened.
     *
     * @throws CameraAccessException
     */
    private void openCamera() throws CameraAccessException {
        // Callbacks arrive on the main looper, as the blink thread that may call this has none.
        // The torch request is only sent once the device is open and the session is configured,
        // so setTorch(true) cannot light it synchronously here.
        cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                Light.this.cameraDevice = camera;
                startCaptureSession();
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void startCaptureSession() {
        // A capture request needs at least one output surface. This off-screen texture exists only
        // to be that target.
        surfaceTexture = new SurfaceTexture(0, false);
        // Somewhat arbitrary dimensions as there is no actual preview.
        surfaceTexture.setDefaultBufferSize(1280, 720);
        previewSurface = new Surface(surfaceTexture);
        List<Surface> surfaces = new ArrayList<>(1);
        surfaces.add(previewSurface);
        try {
            cameraDevice.createCaptureSession(surfaces, sessionCallback, null);
        } catch (CameraAccessException cae) {
            Log.e(logTag, cae.getMessage());
        }
    }

    private boolean isCamera2Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    //闪光灯闪烁
    private void startFlashLoop() {
        // Every call starts a separate thread. Each thread runs until flashLoopRunning is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (flashLoopRunning) {
                    // The state is flipped only after it is applied. Since torchOn starts false,
                    // the first pass turns the torch on.
                    setTorch(!torchOn);
                    torchOn = !torchOn;
                    try {
                        Thread.sleep(flashInterval);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // Setup callback method for creating "session".
    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The session must be stored before setTorch can send requests through it. This first
            // request lights the torch for the setTorch(true) call that opened the camera.
            Light.this.captureSession = session;
            try {
                // Setup FLASHLIGHT MODE
                CaptureRequest.Builder captureBuilder = Light.this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                captureBuilder.addTarget(previewSurface);
                captureRequest = captureBuilder.build();
                captureSession.capture(captureRequest, null, null);
            } catch (CameraAccessException cae) {
                Log.e(logTag, cae.getMessage());
            }
        }
    };

    /**
     * Uses camera2 when the chosen camera reports a flash, and the legacy parameters otherwise.
     */
    public void setTorch(boolean state) {
        if (hasFlash) {
            try {
                if (state) {
                    // If no device is open yet, the camera is opened instead. The torch then comes
                    // on from sessionCallback.onConfigured.
                    if (cameraDevice != null) {
                        try {
                            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                            captureBuilder.addTarget(previewSurface);
                            captureRequest = captureBuilder.build();
                            captureSession.capture(captureRequest, null, null);
                        } catch (CameraAccessException cae) {
                            Log.e(logTag, cae.getMessage());
                        }
                    } else {
                        openCamera();
                    }
                } else {
                    // Turning off with no open device does nothing.
                    if (cameraDevice != null) {
                        try {
                            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                            captureBuilder.addTarget(previewSurface);
                            captureRequest = captureBuilder.build();
                            captureSession.capture(captureRequest, null, null);
                        } catch (CameraAccessException cae) {
                            Log.e(logTag, cae.getMessage());
                        }
                    }
                }
            } catch (CameraAccessException cae) {
                Log.e(logTag, cae.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Every exception on this path is swallowed. Without an opened legacy camera, the call
            // has no effect.
            try {
                if (state) {
                    legacyParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    legacyParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                legacyCamera.setParameters(legacyParams);
            } catch (Exception ex) {
            }
        }
    }
    //按下添加按钮
    public void button_add_OnClick(View view) {
        // SeekBar clamps progress to its range. The change reaches onProgressChanged, which
        // recomputes flashInterval.
        intervalSeekBar.setProgress(intervalSeekBar.getProgress() + 1);
    }
    //按下减少按钮
    public void button_sub_OnClick(View view) {
        intervalSeekBar.setProgress(intervalSeekBar.getProgress() - 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In steady mode the toggle drives the torch directly. In blinking mode it starts or stops
        // the blink thread.
        if (!flashModeEnabled) {
            setTorch(isChecked);
        } else {
            if (isChecked == false) {
                flashLoopRunning = false;
                setTorch(false);
            } else {
                flashLoopRunning = true;
                startFlashLoop();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Leaving blinking mode stops the loop but does not reset the torch, which keeps its last
        // toggled state.
        if (checkedId == R.id.radioButton_alway) {
            flashLoopRunning = false;
            flashModeEnabled = false;
        } else if (checkedId == R.id.radioButton_flash) {
            flashModeEnabled = true;
            // Entering blinking mode starts blinking only if the toggle is already on.
            if (torchToggle.isChecked()) {
                flashLoopRunning = true;
                startFlashLoop();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        g().a(true);
        modeGroup = (RadioGroup) findViewById(R.id.radioGroup_lights);
        torchToggle = (ToggleButton) findViewById(R.id.toggleButton_light);
        intervalLabel = (TextView) findViewById(R.id.textView_flash_interval);
        intervalSeekBar = (SeekBar) findViewById(R.id.seekBar_flash_interval);
        
        intervalSeekBar.setOnSeekBarChangeListener(this);
        modeGroup.setOnCheckedChangeListener(this);
        torchToggle.setOnCheckedChangeListener(this);
        // 510 ms is what a seek bar progress of 50 gives (1010 - 50 * 10).
        flashInterval=510;
        try{
            // On older SDKs, Camera.open() returns null when there is no back-facing camera. The
            // activity then closes.
            if (isCamera2Supported()) {
                cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

                // Set id for later use.
                findFlashCamera();
            } else {
                legacyCamera = Camera.open();
                if (legacyCamera!=null) {
                    legacyParams = legacyCamera.getParameters();
                } else {
                    Toast.makeText(this, "打开相机失败，无法启动手电筒。", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }catch (Exception ex){
            Toast.makeText(this, "打开相机失败："+ ex.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the blink thread and closes the camera2 device, which closes its session too.
        flashLoopRunning = false;
        if (cameraDevice != null) {
            cameraDevice.close();
            previewSurface.release();
            surfaceTexture.release();
        }
        if (legacyCamera != null)
            legacyCamera.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.startMainActivity(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Higher progress means faster blinking. For example, progress 0 gives 1010 ms, 50 gives
        // 510 ms and 100 gives 10 ms.
        flashInterval=1010-progress*10;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
