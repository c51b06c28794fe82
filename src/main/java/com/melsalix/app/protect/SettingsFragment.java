/*
 * Builds the settings screen from an XML preference resource and wires each entry to an action. On
 * creation, the fingerprint switch is turned off and disabled when the device lacks a sensor or
 * has no enrolled finger. The social, email, help and lock-choice entries all route to
 * onPreferenceClick. The hide-icon switch hides or shows the launcher entry through
 * ProtectComponents. Choosing a lock type opens LockActivity with request code 11, and the result
 * of that request reopens the chooser.
 */
package com.melsalix.app.protect;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;

import com.melsalix.app.protect.util.ProtectComponents;
import com.melsalix.lockhelper.LockActivity;
import com.melsalix.lockhelper.LockChooserFragment;
import com.melsalix.lockhelper.fingerprint.FingerprintCallback;
import com.melsalix.lockhelper.fingerprint.FingerprintUnlocker;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, LockChooserFragment.OnLockTypeSelectedListener, FingerprintCallback
{


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActivity().setTitle("Settings");
		addPreferencesFromResource(R.xml.settings);
		SwitchPreference fingerPref = (SwitchPreference) findPreference("fingerprint");
		// This instance is only asked about hardware and enrollment here, with null as its second
		// argument.
		FingerprintUnlocker unLocker = new FingerprintUnlocker(getContext(), null);
		boolean hardware = unLocker.isHardwareEnabled();
		if (!hardware)
		{
			// Both summaries carry the same error, so it reads the same whether the stored value
			// is on or off.
			fingerPref.setChecked(false);
			fingerPref.setSummaryOn(R.string.fingerprint_error_no_sensor);
			fingerPref.setSummaryOff(R.string.fingerprint_error_no_sensor);
			fingerPref.setEnabled(false);
		}
		else
		{
			// With no finger enrolled, the switch gets the same disabled state.
			if (!unLocker.isFingerprintEnrolled())
			{
				fingerPref.setChecked(false);
				fingerPref.setSummaryOn(R.string.fingerprint_error_no_finger_enrolled);
				fingerPref.setSummaryOff(R.string.fingerprint_error_no_finger_enrolled);
				fingerPref.setEnabled(false);
			}
		}

		// All five keys share this fragment as their click listener; onPreferenceClick then
		// dispatches on the key.
		Preference pref = findPreference("twitter");
		pref.setOnPreferenceClickListener(this);
		pref = findPreference("facebook");
		pref.setOnPreferenceClickListener(this);
		pref = findPreference("email");
		pref.setOnPreferenceClickListener(this);
		pref = findPreference("chooseLock");
		pref.setOnPreferenceClickListener(this);
		pref = findPreference("help");
		pref.setOnPreferenceClickListener(this);

		SwitchPreference hidePref = (SwitchPreference) findPreference("hideAppIcon");
		hidePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{

				// Hiding the launcher icon is only allowed when the original app is installed
				if (ProtectComponents.isOriginalAppInstalled(getActivity().getPackageManager()))
				{
					boolean toHide = (Boolean) newValue;
					if (toHide)
					{
						ProtectComponents.hideLauncher(getActivity());
					}
					else
					{
						ProtectComponents.showLauncher(getActivity());
					}
					// Returning true lets the switch store the new value; the false below leaves
					// the value unchanged after the error dialog.
					return true;
				}
				showHideIconError();
				return false;
			}
		});
		hidePref.setSummaryOff("");
		hidePref.setSummaryOn(getString(R.string.hide_icon_summary));

	}

	private void showHideIconError()
	{

		new AlertDialog.Builder(getActivity()).setTitle(R.string.hide_icon_error_dialog_title).setMessage(R.string.hide_icon_error_dialog_message).setPositiveButton(R.string.download, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent;
				try
				{
					intent = new Intent(Intent.ACTION_VIEW);
					// An exception while starting the store activity is printed, and the dialog
					// still closes afterwards.
					intent.setData(Uri.parse("market://details?id=" + "com.melsalix"));
					startActivity(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		}).create().show();
	}

	public Fragment getHostActivity()
	{
		return this;
	}



	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		Intent i;

		String key = pref.getKey();
		// Keys that are not listed fall through with no action.
		switch (key)
		{
			case "help":
				i = new Intent(getActivity(), ActivityHelp.class);
				startActivity(i);
				break;


			case "chooseLock":
				showLockChooser();
				break;

			case "facebook":
				i = new Intent(Intent.ACTION_VIEW);
				// Each link goes through a chooser so the user picks which app handles it.
				i.setData(Uri.parse("https://facebook.com/exampleapp"));
				startActivity(Intent.createChooser(i, ("Open facebook")));
				break;

			case "twitter":
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://twitter.com/exampleapp"));
				startActivity(Intent.createChooser(i, ("Open twitter")));
				break;

			case "email":
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]
						{ "support@mail.example" });
				// The message/rfc822 type narrows the chooser to apps that handle email.
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
				break;


		}
		// Returning false leaves the click not marked as consumed.
		return false;
	}

	@Override
	public void onUnlocked()
	{

	}

	@Override
	public void onLockTypeSelected(DialogFragment dialog, int lockType)
	{
		dialog.dismiss();
		// Request code 11 is matched in onActivityResult; the null and -1 arguments go to
		// LockActivity.createIntent as given.
		startActivityForResult(LockActivity.createIntent(getActivity(), lockType, null, -1), 11);

	}

	public void showLockChooser()
	{
		LockChooserFragment chooser = LockChooserFragment.newInstance(new int[]
			{ 2, 1, 3 });
		// The chooser reports back to this fragment as its target with request code 22; it is
		// added without a container view.
		chooser.setTargetFragment(this, 22);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(chooser, null);
		trans.commit();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Reopen the lock chooser after returning from the lock setup screen
		if (requestCode == 11)
		{
			showLockChooser();
		}

	}
}
