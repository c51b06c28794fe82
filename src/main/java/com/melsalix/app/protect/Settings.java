package com.melsalix.app.protect;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Settings Activity
 *<br/><br/>
 * hosts a {@link SettingsFragment} to display the settings
 */
public class Settings extends Activity {

    /**
     * Hosts SettingsFragment in R.id.main.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(getString(R.string.settings));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getFragmentManager().beginTransaction()
                .add(R.id.main, new SettingsFragment())
                .commit();
    }

     /**
     * Finish and return true if {@link MenuItem} item id is {@link android.R.id#home}
     * @param item the {@link MenuItem} that was selected
     * @return true if <i>item id</i> is {@link android.R.id#home}, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled. Every other item returns false and is not passed to
        // super.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }
}
