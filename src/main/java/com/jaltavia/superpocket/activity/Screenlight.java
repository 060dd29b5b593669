/*
 * Fills the window with a plain white view, forces its brightness to full and keeps the screen
 * from sleeping. These settings belong to this activity's window, so they end with it.
 */
package com.jaltavia.superpocket.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen light: the whole screen white, at full brightness, kept on while it shows.
 */
public class Screenlight extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View light = new View(this);
        light.setBackgroundColor(Color.WHITE);
        setContentView(light);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        // The changed brightness takes effect only once the attributes are set back on the window.
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
