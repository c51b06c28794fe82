/*
 * Lists every launchable app that is not yet locked and lets the user lock one by tapping it and
 * confirming. When the view is created, a background task asks the package manager for launcher
 * activities. It drops this app's own packages and those the database already holds, and hands
 * each remaining app to the UI thread, which collects it into loadedApps and advances the progress
 * bar. When loading ends, the list is sorted by label and becomes visibleApps, the list the
 * adapter reads. Confirming a lock writes the app to the database and passes it to the host
 * activity, which can keep this list in step through removeApp and addApp.
 */
package com.melsalix.app.protect;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.ImageLoader;
import com.melsalix.app.protect.util.ProtectDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllAppsFragment extends Fragment
{
	/**
	 * Created in onCreateView; removeApp and addApp do nothing while it is still null.
	 */
	private AppListAdapter adapter;
	private ProgressBar progressBar;
	private RelativeLayout progressContainer;

	/**
	 * Filled on the UI thread by LoadAppsTask; once loading finishes, visibleApps refers to this
	 * same list, so removeApp and addApp changes reach the adapter.
	 */
	private ArrayList<AppInfo> loadedApps = new ArrayList<AppInfo>();
	private int selectedPosition;
	private ProtectDatabase repository;

	/**
	 * The list the adapter and confirmLock index into; it stays empty until LoadAppsTask finishes
	 * and is then the same object as loadedApps.
	 */
	ArrayList<AppInfo> visibleApps = new ArrayList<AppInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		adapter = new AppListAdapter(getContext(), inflater);
		repository = ProtectDatabase.getInstance(getActivity());
		View layout = inflater.inflate(R.layout.fragment_allapps_page, null);
		ListView list = (ListView) layout.findViewById(R.id.listView1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				selectedPosition = position;
				confirmLock(selectedPosition);
			}
		});
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressContainer = (RelativeLayout) layout.findViewById(R.id.relativeLayout3);
		// Loading runs every time the view is created; onPreExecute clears loadedApps first, so a
		// repeat load does not duplicate rows.
		new LoadAppsTask(getActivity().getPackageManager()).execute();
		return layout;
	}

	public void removeApp(AppInfo app)
	{
		if (adapter != null)
		{
			loadedApps.remove(app);
			adapter.notifyDataSetChanged();
		}
	}

	public void addApp(AppInfo app)
	{
		// The contains check keeps an app from appearing twice, and the list is resorted so the
		// added row lands in label order.
		if (adapter != null && !loadedApps.contains(app))
		{
			loadedApps.add(app);
			sortByLabel(loadedApps);
			adapter.notifyDataSetChanged();
		}

	}
	private void showToast(String str)
	{
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}

	private void confirmLock(final int position)
	{
		// Ignores taps past the end of visibleApps, for example position 5 when only indices 0 to
		// 4 exist.
		if (position > visibleApps.size() - 1)
			return;
		new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The database write comes first; the app is announced and handed to the host
				// activity only when insertApp reports success.
				boolean saved = AllAppsFragment.this.repository.insertApp(visibleApps.get(position));
				if (saved)
				{
					showToast(String.format(getString(R.string.app_locked), visibleApps.get(position).label));
					AppInfo app = visibleApps.get(position);
					((ActivityMain) AllAppsFragment.this.getActivity()).addApp(app);
					AllAppsFragment.this.adapter.notifyDataSetChanged();
				}
				else
				{
					showToast(getString(R.string.error_generic));
				}

			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setMessage(String.format(getString(R.string.lock_app_name), visibleApps.get(position).label)).create().show();

	}

	private void sortByLabel(ArrayList<AppInfo> apps)
	{
		Collections.sort(apps, new Comparator<AppInfo>()
		{
			@Override
			public int compare(AppInfo lhs, AppInfo rhs)
			{
				return compareApps(lhs, rhs);
			}

			public int compareApps(AppInfo a1, AppInfo a2)
			{
				// Case-insensitive label order with the result reduced to -1, 0 or 1; for example,
				// "camera" against "Browser" gives 1, so Browser sorts first.
				return a1.label.compareToIgnoreCase(a2.label) < 0 ? -1 : a1.label.compareToIgnoreCase(a2.label) > 0 ? 1 : 0;
			}
		});

	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	static class AppRowHolder
	{
		ImageView iconView;
		TextView labelView, packageView;
	}

	private class AppListAdapter extends BaseAdapter
	{

		LayoutInflater inflater;
		ImageLoader iconLoader;

		AppListAdapter(Context context, LayoutInflater inflater)
		{
			this.inflater = inflater;
			iconLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount()
		{
			return visibleApps.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the AppInfo; rows read visibleApps directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AppRowHolder holder = null;
			// A new row is inflated and its views are stored in its tag, while a recycled row
			// reuses the holder from its tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.locked_apps_listview, parent, false);
				holder = new AppRowHolder();
				holder.labelView = (TextView) convertView.findViewById(R.id.TextView01);
				holder.packageView = (TextView) convertView.findViewById(R.id.TextView02);
				holder.iconView = (ImageView) convertView.findViewById(R.id.ImageView01);
				convertView.setTag(holder);
			}
			else
				holder = (AppRowHolder) convertView.getTag();

			AppInfo info = visibleApps.get(position);
			holder.labelView.setText(info.label);
			iconLoader.displayIcon(info, holder.iconView);
			holder.packageView.setText(info.packageName);
			return convertView;
		}

	}

	private class LoadAppsTask extends AsyncTask<Void, AppInfo, Integer>
	{

		PackageManager packageManager;
		/**
		 * Written in doInBackground and read in onProgressUpdate to size and advance the progress
		 * bar.
		 */
		int total;
		int progress;
		LoadAppsTask(PackageManager packageManager)
		{

			this.packageManager = packageManager;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			final Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Only activities that appear in the launcher are listed, so an app with several
			// launcher activities yields several entries.
			List<ResolveInfo> infos = packageManager.queryIntentActivities(launchIntent, 0);
			total = infos.size();
			// Package names already locked; when this is null, nothing is filtered out.
			ArrayList<String> hiddenApps = repository.getPackageNames();
			for (int pCount = 0; pCount < total; pCount++)

				try
				{
					// Counts every entry examined, skipped ones included, so the bar reaches total
					// even when apps are filtered out.
					progress = pCount + 1;
					ResolveInfo info = infos.get(pCount);
					String packageName = info.activityInfo.packageName;
					// Skip this app's own packages and apps that are already locked
					if (packageName.startsWith("com.melsalix"))
					{
						continue;
					}
					if (hiddenApps != null)
					{
						if (hiddenApps.contains(packageName))
							continue;
					}
					// Apps reach the UI thread one at a time; an exception for one entry is
					// swallowed and the loop moves on to the next.
					publishProgress(new AppInfo(packageManager, info));

				} catch (Exception e)
				{
				}
			// onPostExecute does not read this result.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			loadedApps.clear();
			progressContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(AppInfo... values)
		{
			try
			{
				// The maximum is set on every update because total is only known after the
				// background query has run.
				progressBar.setMax(total);
				loadedApps.add(values[0]);
				progressBar.setProgress(progress);
			} catch (Exception e)
			{}
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			sortByLabel(loadedApps);
			// From here on, both fields refer to one list.
			visibleApps = loadedApps;
			adapter.notifyDataSetChanged();
			progressContainer.setVisibility(View.GONE);
		}

	}

}
