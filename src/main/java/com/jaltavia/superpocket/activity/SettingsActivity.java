package com.jaltavia.superpocket.activity;

/**
 * Settings screen, opened from the home screen's menu. Nothing in the app reads a setting yet.
 */
public class SettingsActivity extends BaseToolbarActivity {
}
