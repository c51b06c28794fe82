package com.melsalix.app.protect;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.l;
import android.support.v4.b.w;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.e;

import com.melsalix.app.protect.util.ProtectComponents;
import com.melsalix.lockhelper.LockActivity;
import com.melsalix.lockhelper.LockChooserFragment;
import com.melsalix.lockhelper.fingerprint.FingerprintCallback;
import com.melsalix.lockhelper.fingerprint.FingerprintUnlocker;

/**
 * Settings screen: fingerprint availability, launcher icon hiding, contact links and the lock
 * chooser.
 */
public class SettingsFragment extends e implements Preference.d, LockChooserFragment.OnLockTypeSelectedListener, FingerprintCallback
{


	@Override
	public void a(Bundle savedInstanceState, String rootKey)
	{
		l().setTitle("Settings");
		a(R.xml.settings, rootKey);
		SwitchPreferenceCompat fingerPref = (SwitchPreferenceCompat) a("fingerprint");
		FingerprintUnlocker unLocker = new FingerprintUnlocker(k(), null);
		// Without a sensor the switch is unchecked, disabled and its summary explains why.
		boolean hardware = unLocker.isHardwareEnabled();
		if (!hardware)
		{
			fingerPref.a(false);
			fingerPref.b(R.string.fingerprint_error_no_sensor);
			fingerPref.c(R.string.fingerprint_error_no_sensor);
			fingerPref.e(false);
		}
		else
		{
			// With no finger enrolled, the switch gets the same disabled state.
			if (!unLocker.isFingerprintEnrolled())
			{
				fingerPref.a(false);
				fingerPref.b(R.string.fingerprint_error_no_finger_enrolled);
				fingerPref.c(R.string.fingerprint_error_no_finger_enrolled);
				fingerPref.e(false);
			}
		}

		// These keys must exist in settings.xml; a missing key leaves pref null and the listener
		// call throws.
		Preference pref = a("twitter");
		pref.a(this);
		pref = a("facebook");
		pref.a(this);
		pref = a("email");
		pref.a(this);
		pref = a("chooseLock");
		pref.a(this);
		pref = a("help");
		pref.a(this);

		SwitchPreferenceCompat hidePref = (SwitchPreferenceCompat) a("hideAppIcon");
		hidePref.a(new Preference.c()
		{
			@Override
			public boolean a(Preference preference, Object newValue)
			{

				// Hiding the launcher icon is only allowed when the original app is installed
				if (ProtectComponents.isOriginalAppInstalled(l().getPackageManager()))
				{
					// Returning true stores the new switch value. The false path below keeps the
					// old value and shows the download dialog.
					boolean toHide = (Boolean) newValue;
					ComponentName splash = new ComponentName(l(), ActivitySplash.class);
					if (toHide)
					{
						ProtectComponents.hideLauncher(l());
					}
					else
					{
						ProtectComponents.showLauncher(l());
					}
					return true;
				}
				showHideIconError();
				return false;
			}
		});
		hidePref.e("");
		hidePref.d(a(R.string.hide_icon_summary));

	}

	private void showHideIconError()
	{

		new AlertDialog.Builder(l()).setTitle(R.string.hide_icon_error_dialog_title).setMessage(R.string.hide_icon_error_dialog_message).setPositiveButton(R.string.download, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				Intent intent;
				// If no app handles the store URI, the exception is caught and the dialog is still
				// dismissed.
				try
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + "com.melsalix"));
					a(intent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				arg0.dismiss();
			}
		}).create().show();
	}

	public l getHostActivity()
	{
		return this;
	}



	@Override
	public boolean a(Preference pref)
	{
		Intent i;

		String key = pref.B();
		switch (key)
		{
			case "help":
				i = new Intent(l(), ActivityHelp.class);
				a(i);
				break;


			case "chooseLock":
				showLockChooser();
				break;

			case "facebook":
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://facebook.com/exampleapp"));
				a(Intent.createChooser(i, ("Open facebook")));
				break;

			case "twitter":
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://twitter.com/exampleapp"));
				a(Intent.createChooser(i, ("Open twitter")));
				break;

			case "email":
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]
						{ "support@mail.example" });
				intent.setType("message/rfc822");
				a(Intent.createChooser(intent, a(R.string.send_email)));
				break;


		}
		// Returning false leaves default preference handling in place after the action.
		return false;
	}

	@Override
	public void onUnlocked()
	{

	}

	@Override
	public void onLockTypeSelected(k dialog, int lockType)
	{
		dialog.a();
		// Request code 11 must match the check in the result callback, which reopens the chooser.
		a(LockActivity.createIntent(l(), lockType, null, -1), 11);

	}

	public void showLockChooser()
	{
		// Lock types are offered in this order.
		LockChooserFragment chooser = LockChooserFragment.newInstance(new int[]
			{ 2, 1, 3 });
		// Registers this fragment as the target with request code 22, so the chooser reports its
		// selection to onLockTypeSelected.
		chooser.a(this, 22);
		w trans = o().a();
		trans.a(chooser, null);
		trans.c();

	}

	@Override
	public void a(int requestCode, int resultCode, Intent data)
	{

		// Reopen the lock chooser after returning from the lock setup screen
		if (requestCode == 11)
		{
			showLockChooser();
		}

	}
}
