/*
 * Listens to the accelerometer from construction onward and calls onShake when the acceleration
 * changes fast enough between two accepted samples. A sample arriving under 70 ms after the last
 * accepted one is dropped. lastTime and lastX/Y/Z hold the previous accepted sample from one call
 * to the next. onSensorChanged calls the listener without a check, so setOnShakeListener must run
 * before any shake can be detected.
 */
package com.jaltavia.superpocket.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    String tag = "ShakeListener";
    private OnShakeListener listener;
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * lastTime starts at 0, so the first interval is the full current time in ms and the first
     * computed rate is far below the threshold.
     */
    private long lastTime;
    private float lastX, lastY, lastZ;

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    public void registerSensor() {
        //加速度传感器
        //获取传感器管理服务
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }

    }

    public void setOnShakeListener(ShakeDetector.OnShakeListener onShakeListener) {
        listener = onShakeListener;
    }

    /**
     * This uses the sensorManager set in registerSensor.
     */
    public void unregisterSensor() {
        //取消监听传感器
        sensorManager.unregisterListener(this);
    }

    //传感器侦听器回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = (currentTime - lastTime);
        //小于n毫秒就舍弃，避免频繁震动
        if (timeInterval < 70)
            return;
        // Only accepted samples move lastTime forward, so dropped samples do not shorten the next
        // interval.
        lastTime = currentTime;
        // 传感器信息改变时执行该方法
        float[] values = event.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // lastX, lastY and lastZ start at 0, so the first delta equals the raw reading.
        lastX = x;
        lastY = y;
        lastZ = z;
        //加速度变化速度达到阈值即视为摇动
        if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000 >= 3000) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
