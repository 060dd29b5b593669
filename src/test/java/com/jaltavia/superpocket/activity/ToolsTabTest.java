/*
 * Robolectric tests that open each tool screen from its tile on the home screen. Each test drives
 * the screen with clicks, drags, sensor events and looper time, and reads private fields by
 * reflection where the screen shows nothing. Nested shadows, switched on per test through @Config,
 * provide a SurfaceView whose holder gives out a bitmap canvas, a camera device whose sessions
 * call back on the caller's looper, and two MediaRecorders: one with a fixed amplitude and one
 * whose stop throws. MediaPlayer shadow state is static, so it is reset after every test. Tests
 * that need sound first install a provider that makes any source playable.
 */
package com.jaltavia.superpocket.activity;

import static com.jaltavia.superpocket.TestSupport.idle;
import static com.jaltavia.superpocket.TestSupport.openTool;
import static com.jaltavia.superpocket.TestSupport.openToolEntry;
import static com.jaltavia.superpocket.TestSupport.start;
import static com.jaltavia.superpocket.TestSupport.waitUntil;
import static com.jaltavia.superpocket.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.camera.CameraStateHelper;
import com.jaltavia.superpocket.service.VibrationService;
import com.jaltavia.superpocket.view.CycleRulerView;
import com.jaltavia.superpocket.view.LineRulerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The screens of the tools tab, each opened from its tile. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetMedia() {
        // ShadowMediaPlayer keeps its media info provider statically, so without this reset one
        // test's provider would carry into the next.
        ShadowMediaPlayer.resetStaticState();
    }

    private ShadowVibrator vibrator() {
        // The shadow records whether the vibrator is on, the length of the last vibration and
        // whether it was cancelled.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static void mediaPlays() {
        // MediaInfo(200, 0) gives every data source a 200 ms duration and no preparation delay, so
        // any player built by the screens can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private static void createSurface(SurfaceView view) {
        // Robolectric never creates a surface on its own. Calling surfaceCreated on each callback
        // the view registered plays the moment a device would create one.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one timestamp and the drag has a single move. For example,
        // drag(v, 10, 100, 47, 100) sends down at (10,100) and then move and up at (47,100). Equal
        // start and end points make a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void bottleStopsSomewhereElseAtEachSpin() {
        Bottle bottle = start(Bottle.class, openTool(0, 0));
        View image = bottle.findViewById(R.id.imageView_bottle);
        float last = image.getRotation();
        // Each spin must add more than three full turns and must not add a whole number of turns,
        // so the bottle rests at a new angle. For example, going from 0 to 1250 passes: 1250 >
        // 1080 and 1250 % 360 = 170.
        for (int spin = 0; spin < 3; spin++) {
            image.performClick();
            idle(3000);
            float turn = image.getRotation() - last;
            assertTrue(turn > 3 * 360 && turn % 360 != 0);
            last = image.getRotation();
        }
    }

    @Test
    public void massagerVibratesWithTheChosenTimesUntilStopped() throws Exception {
        // Period 300 and length 120 are typed in. The period must arrive as the extra time1, and
        // the length must be the length of the vibration.
        Vibration screen = start(Vibration.class, openTool(0, 1));
        View root = screen.findViewById(android.R.id.content);
        ((EditText) screen.findViewById(R.id.editText_period)).setText("300");
        ((EditText) screen.findViewById(R.id.editText_length)).setText("120");
        withText(root, "开始").performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(300, started.getIntExtra("time1", 0));
        // Started services are only recorded, so the service is built from the recorded intent and
        // given startId 1 by hand.
        ServiceController<VibrationService> service = Robolectric.buildService(VibrationService.class, started).create().startCommand(0, 1);
        waitUntil(() -> vibrator().isVibrating() && vibrator().getMilliseconds() == 120);

        // The stop click must ask for the service to be stopped; the test then destroys the
        // service itself, and destroying it must cancel the vibration.
        withText(root, "停止").performClick();
        assertEquals(VibrationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(vibrator().isCancelled());
    }

    @Test
    public void massagerWithAnEmptyTimeIsRefusedByTheService() {
        Vibration screen = start(Vibration.class, openTool(0, 1));
        ((EditText) screen.findViewById(R.id.editText_length)).setText("");
        // An empty vibration length reaches the service, which must answer with the toast instead
        // of vibrating.
        withText(screen.findViewById(android.R.id.content), "开始").performClick();
        VibrationService service = Robolectric.buildService(VibrationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals("Vibration time should be >0", ShadowToast.getTextOfLatestToast());
        // Restarted by the system after its process was killed, the service gets no intent.
        service.onStartCommand(null, 0, 2);
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void saberAnswersShakesAndTouches() throws Exception {
        mediaPlays();
        // An accelerometer is registered before the screen starts, so the screen finds one to
        // listen to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LightSaber saber = start(LightSaber.class, openTool(0, 2));
        ViewGroup container = (ViewGroup) saber.findViewById(R.id.container1);
        // The blade is the last child of the container.
        ImageView blade = (ImageView) container.getChildAt(container.getChildCount() - 1);
        Camera camera = ReflectionHelpers.getField(saber, "camera");
        assertEquals(R.drawable.red_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());

        // Each call waits 100 ms of real time, advances the main looper 100 ms, then flips the
        // sign of x and sends it. The first call sends -200 and the second sends +200, a swing of
        // 400 between readings. x is an array so the lambda can change it.
        float[] x = {200};
        Runnable shake = () -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
            x[0] = -x[0];
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x[0], 0, 0}).build());
        };
        shake.run();
        shake.run();
        // The player is kept so the next shake can be seen releasing it.
        MediaPlayer first = ReflectionHelpers.getField(saber, "soundPlayer");
        // After a shake the blade is yellow, the torch is on, a 500 ms vibration has started and
        // the sound is playing.
        assertEquals(R.drawable.yellow_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(500, vibrator().getMilliseconds());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(saber, "soundPlayer")).isPlaying());
        // 600 ms later the blade is back to red and the torch is off.
        idle(600);
        assertEquals(R.drawable.red_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        long now = SystemClock.uptimeMillis();
        // A touch moves to the other colour pair: blue at rest and green on a shake.
        saber.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(R.drawable.blue_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());
        shake.run();
        assertEquals(R.drawable.green_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());
        // The player from the first shake reached END, so it was released when the new sound
        // started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(600);
        assertEquals(R.drawable.blue_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());

        // With no player to be had, a shake still turns the blade.
        ShadowMediaPlayer.resetStaticState();
        // The reset removed the provider, so players can no longer be prepared, yet the blade must
        // still turn green.
        shake.run();
        shake.run();
        assertEquals(R.drawable.green_lb, shadowOf(blade.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sirenLoopsAndKeepsPlayingWithTheOtherSound() {
        mediaPlays();
        Police police = start(Police.class, openTool(0, 3));
        Switch power = (Switch) police.findViewById(R.id.switch_police);
        // Turning the switch on must start a looping player. Picking the second sound must build a
        // new looping player and release the old one. Turning the switch off must stop the new
        // player.
        power.performClick();
        MediaPlayer first = ReflectionHelpers.getField(police, "player");
        assertTrue(first.isPlaying() && first.isLooping());
        ((RadioButton) police.findViewById(R.id.radioButton_sound2)).performClick();
        MediaPlayer second = ReflectionHelpers.getField(police, "player");
        assertNotSame(first, second);
        assertTrue(second.isPlaying() && second.isLooping());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        power.performClick();
        assertFalse(second.isPlaying());
    }

    /** A surface that can be drawn on, as a device's is once it exists. */
    @Implements(SurfaceView.class)
    public static class DrawableSurface extends ShadowSurfaceView {
        /**
         * Each lockCanvas call hands out a new 320 by 480 ARGB canvas, so the view's drawing code
         * gets a real canvas to draw on.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
            }
        };

        /**
         * The view's own getHolder is shadowed too, so the view and the test use the same holder
         * and its callbacks.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = DrawableSurface.class)
    public void lineRulerReadsWhereTheLineIsDragged() throws Exception {
        Rule rule = start(Rule.class, openToolEntry(4, 0));
        LineRulerView ruler = (LineRulerView) ((ViewGroup) rule.findViewById(android.R.id.content)).getChildAt(0);
        createSurface(ruler);
        // The first frame, which sets how far the line may go, is drawn on a thread of its own.
        Thread.sleep(1000);
        float line = ruler.getLineX();
        // A drag of 37 tick spacings from the line must read 37. A drag far past the left edge
        // must read 0.
        drag(ruler, line, 100, line + 37 * ruler.tickSpacing, 100);
        assertEquals(37, ruler.getKedu());
        drag(ruler, ruler.getLineX(), 100, -500, 100);
        assertEquals(0, ruler.getKedu());
    }

    @Test
    public void protractorShowsOverTheCameraPictureAndReadsTheAngle() {
        Intent intent = openToolEntry(4, 1);
        // The tile's intent carries Rule = 2.
        assertEquals(2, intent.getIntExtra("Rule", 0));
        ActivityController<Rule> controller = Robolectric.buildActivity(Rule.class, intent).setup();
        Rule rule = controller.get();
        SurfaceView surface = (SurfaceView) rule.findViewById(R.id.surface);
        // Creating the surface must open the camera. The toggle must then close it and hide the
        // surface, and a second toggle must open it again.
        createSurface(surface);
        assertTrue(CameraStateHelper.isOpen());
        ToggleButton camera = (ToggleButton) rule.findViewById(R.id.camera_swicth);
        camera.performClick();
        assertFalse(CameraStateHelper.isOpen());
        assertEquals(View.INVISIBLE, surface.getVisibility());
        camera.performClick();
        assertTrue(CameraStateHelper.isOpen());

        CycleRulerView protractor = (CycleRulerView) ((ViewGroup) surface.getParent()).getChildAt(1);
        // The view is drawn once so it lays out its dial before it is touched.
        protractor.draw(new Canvas(Bitmap.createBitmap(protractor.getWidth(), protractor.getHeight(), Bitmap.Config.ARGB_8888)));
        // For a 320 by 480 view, baseline = 480 - (480 - 160) / 2 = 320. The touches are then (1,
        // 320), (160, 220) and (319, 370), which must read 0, 90 and 180 degrees. The third touch
        // is below the baseline and still reads 180.
        float baseline = protractor.getHeight() - (protractor.getHeight() - protractor.getWidth() / 2f) / 2;
        float[][] touches = {{1, baseline}, {protractor.getWidth() / 2f, baseline - 100}, {protractor.getWidth() - 1, baseline + 50}};
        int[] angles = {0, 90, 180};
        for (int i = 0; i < touches.length; i++) {
            drag(protractor, touches[i][0], touches[i][1], touches[i][0], touches[i][1]);
            assertEquals(angles[i], (int) ReflectionHelpers.getField(protractor, "degree"));
        }
        // Pausing the screen must release the camera.
        controller.pause();
        assertFalse(CameraStateHelper.isOpen());
    }

    /** As the framework does, a session made with no handler calls back on the caller's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class LooperCameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // A null handler is replaced with one on the calling thread's looper, so session
            // callbacks arrive on the main looper that the test idles.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    private static CameraCharacteristics backCamera(boolean flash) {
        // Each camera faces back, offers one 1280 by 720 output size, and has a flash only when
        // asked.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        return back;
    }

    @Test
    @Config(shadows = LooperCameraDevice.class)
    public void flashlightLightsSteadyOrBlinksAtTheChosenInterval() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Only camera "0" has a flash; camera "2" is listed without one.
        shadowOf(cameras).addCamera("0", backCamera(true));
        shadowOf(cameras).addCamera("2", backCamera(false));
        ActivityController<Light> controller = Robolectric.buildActivity(Light.class, openToolEntry(5, 0)).setup();
        Light light = controller.get();

        View root = light.findViewById(android.R.id.content);
        // One press of + gives 500 ms, and two presses of - give 520 ms, so each press of - adds
        // 10 ms.
        withText(root, "+").performClick();
        assertEquals(500, light.flashInterval);
        withText(root, "-").performClick();
        withText(root, "-").performClick();
        assertEquals(520, light.flashInterval);
        // Blinking before the torch was ever on: the blink thread opens the camera.
        ((RadioButton) light.findViewById(R.id.radioButton_flash)).performClick();
        light.torchToggle.performClick();
        // seen[1] marks a request with the torch on and seen[0] a request with any other mode.
        // Polling stops once both are seen, or after 40 rounds of 100 ms, which fits several 520
        // ms blinks.
        boolean[] seen = new boolean[2];
        for (int i = 0; i < 40 && !(seen[0] && seen[1]); i++) {
            Thread.sleep(100);
            idle(0);
            if (ReflectionHelpers.getField(light, "captureRequest") != null) {
                seen[torch(light) == CaptureRequest.FLASH_MODE_TORCH ? 1 : 0] = true;
            }
        }
        // The torch is switched off before the assertion, so a failure does not leave blinking
        // running.
        light.torchToggle.performClick();
        assertTrue(seen[0] && seen[1]);

        ((RadioButton) light.findViewById(R.id.radioButton_alway)).performClick();
        light.torchToggle.performClick();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, torch(light));
        light.torchToggle.performClick();
        assertEquals(CaptureRequest.FLASH_MODE_OFF, torch(light));

        CameraDevice device = ReflectionHelpers.getField(light, "cameraDevice");
        // Once the activity is destroyed the device must be closed, so building a request on it
        // throws IllegalStateException.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    private static int torch(Light light) {
        // Reads the flash mode of the last request the screen built; this throws if no request has
        // been built yet.
        return ((CaptureRequest) ReflectionHelpers.getField(light, "captureRequest")).get(CaptureRequest.FLASH_MODE);
    }

    @Test
    public void screenLightIsWhiteAtFullBrightnessAndKeepsTheScreenOn() {
        Screenlight screen = start(Screenlight.class, openToolEntry(5, 1));
        WindowManager.LayoutParams window = screen.getWindow().getAttributes();
        // Brightness must be 1 (full), FLAG_KEEP_SCREEN_ON must be set, and the content's first
        // child must be opaque white.
        assertEquals(1f, window.screenBrightness, 0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View light = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) light.getBackground()).getColor());
    }

    /** The microphone hears a steady peak of 1000, which is 60 dB. */
    @Implements(MediaRecorder.class)
    public static class SteadyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            return 1000;
        }
    }

    /** A recorder whose stop fails, as it does when stopped too soon after starting. */
    @Implements(MediaRecorder.class)
    public static class FailingStop extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = FailingStop.class)
    public void soundMeterReleasesTheMicrophoneWhenStopFails() {
        ActivityController<SoundMeter> controller = Robolectric.buildActivity(SoundMeter.class, openTool(0, 6)).setup();
        // The screen's recorder field holds an object whose own recorder field is the
        // MediaRecorder.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "recorder"), "recorder");
        // Even though stop throws, pausing must still leave the recorder released.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    @Config(shadows = SteadyRecorder.class)
    public void soundMeterShowsTheSmoothedLevelWhileRecording() {
        ActivityController<SoundMeter> controller = Robolectric.buildActivity(SoundMeter.class, openTool(0, 6)).setup();
        TextView level = (TextView) controller.get().findViewById(R.id.textView_level);
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "recorder"), "recorder");
        java.io.File file = new java.io.File(shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // After 5000 ms of looper time the smoothed reading must have reached the steady 60.0 dB.
        // After pausing, the output file must be deleted and the reading must stop changing.
        idle(5000);
        assertEquals("60.0 dB", level.getText().toString());
        controller.pause();
        assertFalse(file.exists());
        idle(1000);
        assertEquals("60.0 dB", level.getText().toString());
    }
}
