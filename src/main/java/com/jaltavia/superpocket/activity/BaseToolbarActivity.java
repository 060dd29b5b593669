package com.jaltavia.superpocket.activity;

import android.os.Bundle;
import android.support.v7.a.d;
import android.view.MenuItem;

import com.jaltavia.superpocket.util.ActivityLauncher;

/**
 * A screen with the action bar's up arrow, which goes back to the home screen.
 */
public class BaseToolbarActivity extends d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g().a(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.startMainActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
