/*
 * Watches window changes through the accessibility service and opens the lock screen when a locked
 * app comes to the foreground. Each event is ignored unless AppSettings reports the feature as
 * enabled. For a window-state change, the event's package is compared first with the home
 * launcher, then with lastCheckedPackage, then with the cached list of locked apps from the
 * database. A static instance is kept while the service is connected so that other code can call
 * setLastCheckedPackage and reloadLockedApps on it.
 */
package com.melsalix.app.protect;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.app.protect.util.ProtectDatabase;

import java.util.ArrayList;

public class WindowChangeDetectingService extends AccessibilityService
{

	/**
	 * Set in onServiceConnected and cleared in onUnbind and onDestroy, so getInstance returns null
	 * when the service is not connected.
	 */
	private static WindowChangeDetectingService instance;
	String homePackage;
	String currentPackage;
	private ArrayList<AppInfo> lockedApps;
	/**
	 * A package that should not trigger the lock again; it is cleared whenever the home screen
	 * appears.
	 */
	private String lastCheckedPackage;

	public void setLastCheckedPackage(String lastCheckedPackage)
	{
		this.lastCheckedPackage = lastCheckedPackage;
	}

	public void reloadLockedApps()
	{
		// Replaces the cache that onAccessibilityEvent otherwise loads once and keeps.
		lockedApps = ProtectDatabase.getInstance(this).getApps();
	}

	public static WindowChangeDetectingService getInstance()
	{
		return instance;
	}
	@Override
	protected void onServiceConnected()
	{
		instance = this;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		instance = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		boolean enabled = AppSettings.getInstance(this).isEnabled();
		if (!enabled)
			return;
		if (event != null)
		{
			// The home launcher package is resolved on the first event and then cached.
			if (homePackage == null)
			{
				PackageManager pm = getPackageManager();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo ri = pm.resolveActivity(startMain, PackageManager.MATCH_DEFAULT_ONLY);
				homePackage = ri.activityInfo.packageName;
			}
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
			{
				if (event.getPackageName() != null)
				{
					currentPackage = event.getPackageName().toString();

					// Returning to the home screen re-arms the lock for the last unlocked app
					if (homePackage != null)
						if (homePackage.equals(currentPackage))
						{
							lastCheckedPackage = null;
						}
					// Example: while lastCheckedPackage holds a given app, window changes inside
					// it return here; after a visit home the field is null and the next switch to
					// that app locks again.
					if (lastCheckedPackage != null)
						if (lastCheckedPackage.equals(currentPackage))
							return;

					// The locked list is read from the database only on first use; later changes
					// arrive through reloadLockedApps.
					if (lockedApps == null)
					{
						lockedApps = ProtectDatabase.getInstance(this).getApps();
					}
					// Only the first matching entry opens the lock screen, and the method returns
					// right after.
					for (AppInfo app : lockedApps)
					{
						if (app.packageName != null)
						{
							if (app.packageName.equals(currentPackage))
							{
								launchLockScreen(this, app);
								return;
							}
						}
					}
				}

			}

		}
	}

	@Override
	public void onInterrupt()
	{
	}

	private void launchLockScreen(Context context, AppInfo app)
	{
		startActivity(ActivityLockScreen.createIntent(context, app.packageName, app.label));

	}

	@Override
	public void onCreate()
	{
		super.onCreate();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
	}

}
