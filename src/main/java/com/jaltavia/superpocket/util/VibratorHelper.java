/*
 * Vibrates the device once for the given number of milliseconds, looking up the system vibrator
 * from the activity on every call.
 */
package com.jaltavia.superpocket.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 手机震动工具类：手机震动使用
 */
public class VibratorHelper {
    public static void vibrate(Activity activity, long milliseconds)
    {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
