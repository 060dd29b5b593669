/*
 * Plays one of two looping sounds while a switch is on. The radio group picks the sound, and the
 * switch starts or pauses the single current MediaPlayer. Choosing a sound releases the old player
 * and creates a new one, which starts at once if the switch is already on. The player is released
 * when the screen is destroyed, and the home menu item opens the main activity through
 * ActivityLauncher.
 */
package com.jaltavia.superpocket.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.a.d;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.util.ActivityLauncher;

/**
 * Police sound function.
 */
public class Police extends d {

	Switch policeSwitch;
	RadioGroup soundGroup;
	RadioButton sound1Button, sound2Button;

	/**
	 * Replaced on every sound selection, after the old one is released. The current instance is
	 * released in onDestroy.
	 */
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_police);

		g().a(true);
		policeSwitch = (Switch) findViewById(R.id.switch_police);
		soundGroup = (RadioGroup) findViewById(R.id.radioGroup_sounds);

		sound1Button = (RadioButton) findViewById(R.id.radioButton_sound1);
		sound2Button = (RadioButton) findViewById(R.id.radioButton_sound2);

		// The first sound is loaded up front, so the switch has a player before any selection is
		// made.
		player = MediaPlayer.create(this, R.raw.s0);

		soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The old player is released before being replaced by a new one for the chosen sound.
				player.release();
				switch (checkedId) {
					case R.id.radioButton_sound1:
						player = MediaPlayer.create(Police.this, R.raw.s0);
						break;
					case R.id.radioButton_sound2:
						player = MediaPlayer.create(Police.this, R.raw.s1);
						break;
				}

				player.setLooping(true);
				if (policeSwitch.isChecked()) {
					player.start();
				}
			}
		});

		// Pausing keeps the playback position, so turning the switch back on resumes the same
		// sound rather than restarting it.
		policeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					player.setLooping(true);
					player.start();
				} else {
					player.setLooping(true);
					player.pause();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles only the home item; any other item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityLauncher.startMainActivity(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
