/*
 * Shows an introduction screen whose button opens a lock-type chooser. Picking a type starts
 * LockActivity for a result with request code 11. When that result is RESULT_OK, the screen opens
 * ActivityMain, records that help no longer needs showing and finishes. Any other result reopens
 * the chooser, so the user stays here until a lock has been set up.
 */
package com.melsalix.app.protect;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.lockhelper.LockActivity;
import com.melsalix.lockhelper.LockChooserFragment;

public class ActivityHelp extends Activity implements LockChooserFragment.OnLockTypeSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.introduction));
        setContentView(R.layout.activity_help);
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockFragment();
            }
        });
    }

    @Override
    public void onLockTypeSelected(DialogFragment dialogFragment, int lockTypeId) {
        // The chooser is dismissed before the lock setup starts, so it is not still showing when
        // this screen gets its result.
        dialogFragment.dismiss();
        // Request code 11 is the value onActivityResult checks. Any other code is ignored there.
        startActivityForResult(LockActivity.createIntent(this, lockTypeId, null, -1), 11);
    }

    public void showLockFragment() {
        LockChooserFragment fragment = LockChooserFragment.newInstance(
                new int[]{2, 1, 3}
        );
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added with no container view or tag, so it takes no place in this
        // activity's layout.
        transaction.add(fragment, null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, ActivityMain.class));
                // startActivity only queues the launch, so this flag is cleared before
                // ActivityMain's onCreate reads it. That keeps ActivityMain from sending the user
                // straight back to this screen.
                AppSettings.getInstance(this).setShowHelp(false);
                finish();
            } else {
                showLockFragment();
            }
        }
    }
}
