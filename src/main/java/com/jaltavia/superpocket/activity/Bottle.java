package com.jaltavia.superpocket.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jaltavia.superpocket.R;

import java.util.Random;

/**
 * Spin the bottle: each tap spins it and it stops pointing somewhere else.
 */
public class Bottle extends BaseToolbarActivity {
    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottle);
        findViewById(R.id.imageView_bottle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bottle) {
                // Three whole turns, then 1 to 359 degrees more, so it never stops where it was.
                float turn = 3 * 360 + 1 + random.nextInt(359);
                bottle.animate().rotation(bottle.getRotation() + turn).setDuration(2000)
                        .setInterpolator(new DecelerateInterpolator()).start();
            }
        });
    }
}
