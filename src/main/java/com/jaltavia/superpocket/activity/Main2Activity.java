package com.jaltavia.superpocket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.s;
import android.support.v4.view.ViewPager;
import android.support.v7.a.d;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.tools.NetworkToolsFragment;
import com.jaltavia.superpocket.tools.ToolGridFragment;
import com.jaltavia.superpocket.tools.ToolsFragment;
import com.jaltavia.superpocket.util.AppCleaner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen with three tabs. Each tab is backed by one fragment in the pager.
 */
public class Main2Activity extends d {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    private boolean exitPending;

    /**
     * Returns the root view inflated by setContentView, used here as the Snackbar anchor.
     */
    public static View getContentView(Activity activity) {
        return ((FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
    }

    //连续按下两次返回
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            Snackbar.a(getContentView(this), getString(R.string.exit_tip), Snackbar.LENGTH_SHORT).a();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // Calling onDestroy directly runs AppCleaner.cleanUp before System.exit(0) ends the
            // whole process.
            finish();
            this.onDestroy();
            System.exit(0);
        }
    }

    //设置顶部状态栏
    private void setupWindowFlags() {
        // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION exist only from KitKat (API 19)
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        setupWindowFlags();
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(f());
        // The list order must match the tab titles in c(position). Position 0 is the first tab, 1
        // the network tab and 2 the ROOT tab.
        ArrayList<k> fragmentlist = new ArrayList<k>();
        fragmentlist.add(new ToolsFragment());
        fragmentlist.add(new NetworkToolsFragment());
        fragmentlist.add(new ToolGridFragment());

        pagerAdapter.setFragments(fragmentlist);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        AppCleaner.cleanUp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends s {
        private ArrayList<k> fragments;

        public SectionsPagerAdapter(p fm) {
            super(fm);
        }

        @Override
        public k a(int position) {
            // Before setFragments is called, the adapter reports zero pages.
            return fragments == null ? null : fragments.get(position);
        }

        public void setFragments(ArrayList<k> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int b() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence c(int position) {
            String title = null;
            // Any position beyond 2 gets a null title.
            switch (position) {
                case 0:
                    title = "生活娱乐";
                    break;
                case 1:
                    title = "网络功能";
                    break;
                case 2:
                    title = "ROOT功能";
                    break;
            }
            return title;
        }
    }
}
