package com.jaltavia.superpocket.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.a.d;
import android.view.WindowManager;

import com.jaltavia.superpocket.R;

/**
 * Splash screen that shows the logo and then opens Main2Activity.
 */
public class MainActivity extends d {

    /**
     * Always returns 0, and onPostExecute ignores the result.
     */
    private int loadData() {

        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);//欢迎界面LOGO
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                long timer = System.currentTimeMillis();
                int result = loadData();
                long elapsed = System.currentTimeMillis() - timer;
                // The splash stays up for at least 500 ms. For example, if loadData took 120 ms,
                // the task sleeps a further 380 ms.
                if (elapsed < 500) {
                    try {
                        Thread.sleep(500 - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Main2Activity.class);
                startActivity(intent);
                MainActivity.this.finish();
                // Called right after startActivity and finish so that the fade animations replace
                // the default transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }.execute();
    }
}
