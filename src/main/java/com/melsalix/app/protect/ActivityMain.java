/*
 * Main screen of the locker. If help is still pending, it hands off to ActivityHelp and finishes.
 * Otherwise it shows two tabs, one for locked apps and one for all apps, and keeps references to
 * their fragments. addApp and removeApp move an AppInfo between the two lists. onPause asks
 * WindowChangeDetectingService to reload its locked apps so that these edits reach it. A status
 * bar shows whether a service instance exists and opens the accessibility settings when tapped.
 * Back first returns to the first tab, then warns when apps are locked but no service instance
 * exists.
 */
package com.melsalix.app.protect;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.AppSettings;

public class ActivityMain extends Activity {

    ViewPager viewPager;
    AllAppsFragment allAppsFragment;
    LockedAppsFragment lockedAppsFragment;
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() inside onCreate skips onStart, onResume and onPause. So the unset viewPager and
        // statusText are never touched on this path.
        if (AppSettings.getInstance(this).shouldShowHelp()) {
            startActivity(new Intent(this, ActivityHelp.class));
            finish();
        } else {
            setContentView(R.layout.activity_main);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout1);
            viewPager = (ViewPager) findViewById(R.id.viewPager1);
            // These instances are what the pager shows and what addApp and removeApp update. After
            // recreation the adapter swaps in the restored fragments that the pager shows instead.
            allAppsFragment = new AllAppsFragment();
            lockedAppsFragment = new LockedAppsFragment();
            viewPager.setAdapter(new MainPagerAdapter(getFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            statusText = (TextView) findViewById(R.id.textView1);

            AppSettings.getInstance(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowChangeDetectingService service = WindowChangeDetectingService.getInstance();
        // The reload is skipped when no service instance exists. Each pause is where list edits
        // are handed on.
        if (service != null) {
            service.reloadLockedApps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is refreshed on every resume, so it reflects a change the user made in the
        // accessibility settings while away.
        updateStatus();
    }

    private void updateStatus() {
        if (WindowChangeDetectingService.getInstance() == null) {
            statusText.setText(R.string.app_locker_is_not_running);
            statusText.setBackgroundResource(R.color.red_500);
        } else {
            statusText.setText(R.string.app_locker_is_running);
            statusText.setBackgroundResource(R.color.green_500);
        }
        // The same listener is set in both states, so tapping always leads toward the
        // accessibility settings.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
            }
        });
    }

    /**
     * Returns true when the settings screen was started. On any exception the error goes to a_2.a,
     * the instruction dialog is shown and false is returned. The back-press dialog uses that false
     * to decide to finish.
     */
    private boolean openAccessibilitySettings() {
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
            return true;
        } catch (Exception e) {
            com.a.a.a_2.a(e);
        }
        showAccessibilityDialog();
        return false;
    }

    private void showAccessibilityDialog() {

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.image_enable_accessibility);

        new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("Kindly turn on APP LOCKER in Accessibility Settings of your Phone").setView(imageView).create()
                .show();
    }

    /**
     * Moves the app from the all-apps list to the locked list; removeApp does the reverse. Both
     * act on whichever fragment instances instantiateItem last recorded.
     */
    public void addApp(AppInfo app) {
        allAppsFragment.removeApp(app);
        lockedAppsFragment.addApp(app);
    }

    public void removeApp(AppInfo app) {
        allAppsFragment.addApp(app);
        lockedAppsFragment.removeApp(app);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_locked_apps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, Settings.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Index 1 is the all-apps tab, so back from there only returns to the locked tab.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0, true);
        } else if (lockedAppsFragment.getLockedCount() > 0 && WindowChangeDetectingService.getInstance() == null) {
            new AlertDialog.Builder(this).setTitle(R.string.enable_app_locker).setMessage(R.string.enable_app_locker_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!openAccessibilitySettings()) {
                                finish();
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();

        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * FragmentPagerAdapter keeps pages in the FragmentManager under tags based on position. It
     * calls getItem only for a page that is not already there, so the instance actually shown can
     * differ from the one getItem returns.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Index 0 is the locked list and any other index is all apps. The titles in getPageTitle and the
            // count of 2 follow the same order.
            switch (index) {
                case 0:
                    return lockedAppsFragment;
                default:
                    return allAppsFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            // Position 0 holds the locked list, matching getItem. These casts depend on that
            // order.
            if (position == 0) {
                lockedAppsFragment = (LockedAppsFragment) page;
            } else {
                allAppsFragment = (AllAppsFragment) page;
            }
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Locked Apps";
                case 1:
                default:
                    return "All Apps";

            }
        }

        @Override
        public int getCount() {
            // Must stay 2 to match the two cases in getItem and getPageTitle.
            return 2;
        }
    }
}
