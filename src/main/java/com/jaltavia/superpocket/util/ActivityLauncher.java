/*
 * Opens Main2Activity from any Context; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance
 * forward and finishes activities above it in its task.
 */
package com.jaltavia.superpocket.util;

import android.content.Context;
import android.content.Intent;

import com.jaltavia.superpocket.activity.Main2Activity;

public class ActivityLauncher {
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
