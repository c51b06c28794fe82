/*
 * Shows the apps the database marks as locked in a grid and lets the user unlock one by tapping it
 * and confirming. When the view is created, a background task reads the locked apps from the
 * database. On the UI thread they are copied into lockedApps, which the grid adapter reads, and an
 * empty-state label appears when there are none. Confirming an unlock deletes the app from the
 * database and passes it to the host activity, which keeps this grid current through addApp and
 * removeApp. The view can also inflate a prompt asking the user to rate the app.
 */
package com.melsalix.app.protect;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalix.app.protect.model.AppInfo;
import com.melsalix.app.protect.util.AppSettings;
import com.melsalix.app.protect.util.ImageLoader;
import com.melsalix.app.protect.util.ProtectDatabase;

import java.util.ArrayList;

public class LockedAppsFragment extends Fragment
{
	private GridAdapter adapter;
	/**
	 * Backing list for GridAdapter; grid tap positions index into it.
	 */
	private ArrayList<AppInfo> lockedApps = new ArrayList<AppInfo>();
	private TextView emptyView;
	/**
	 * Set by each tap and read by the dialog and its callbacks in confirmUnlock.
	 */
	int selectedPosition;
	private ProgressBar progressBar;

	private static class GridCellHolder
	{
		TextView label;
		ImageView icon;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// repository and ratingPrefs are declared further down, but they must be set here before
		// the load task and the rating check use them.
		repository = ProtectDatabase.getInstance(getActivity());
		ratingPrefs = AppSettings.getInstance(getActivity());
		adapter = new GridAdapter(getContext(), inflater);
		View layout = inflater.inflate(R.layout.fragment_locked_apps_page, null);
		GridView grid = (GridView) layout.findViewById(R.id.gridView1);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id)
			{
				selectedPosition = position;
				confirmUnlock(selectedPosition);
			}
		});
		emptyView = (TextView) layout.findViewById(R.id.textView2);
		emptyView.setVisibility(View.GONE);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		// Loads off the UI thread; onPreExecute empties the grid and shows the progress bar until
		// the result arrives.
		new LoadLockedAppsTask().execute();
		// The rating prompt sits in a ViewStub, so it is inflated only when AppSettings says to
		// ask.
		if (ratingPrefs.shouldPromptRating())
		{
			final View ratingsView = ((ViewStub) layout.findViewById(R.id.ratingsView)).inflate();
			ratingsView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing for this app's own package name.
					i.setData(Uri.parse("market://details?id=" + v.getContext().getPackageName()));
					startActivity(i);
					// Only this button calls setRated; the other button just hides the view.
					ratingPrefs.setRated();
					ratingsView.setVisibility(View.GONE);
				}
			});
			ratingsView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					ratingsView.setVisibility(View.GONE);
				}
			});
			ratingsView.setVisibility(View.VISIBLE);
		}
		return layout;
	}


	private class GridAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		ImageLoader iconLoader;
		private GridAdapter(Context context, LayoutInflater inflater)
		{
			iconLoader = ImageLoader.getInstance(context);
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			return lockedApps.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the AppInfo; getView reads lockedApps directly.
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
			GridCellHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.locked_apps_gridview, parent, false);
				holder = new GridCellHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.ImageView01);
				holder.label = (TextView) convertView.findViewById(R.id.TextView01);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GridCellHolder) convertView.getTag();
			}
			// The shared ImageLoader receives the whole AppInfo and fills the cell's icon view.
			iconLoader.displayIcon(lockedApps.get(position), holder.icon);
			holder.label.setText(lockedApps.get(position).label);
			return convertView;
		}

	};

	private class LoadLockedAppsTask extends AsyncTask<Void, Integer, ArrayList<AppInfo>>
	{


		@Override
		protected ArrayList<AppInfo> doInBackground(Void... params)
		{
			return loadLockedApps(params);
		}

		private ArrayList<AppInfo> loadLockedApps(Void[] params)
		{
			// Runs on the background thread; the list it returns is delivered to onPostExecute.
			return repository.getApps();
		}

		@Override
		protected void onPreExecute()
		{
			lockedApps.clear();
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(ArrayList<AppInfo> result)
		{
			showLockedApps(result);
		}

		protected void showLockedApps(ArrayList<AppInfo> loadedApps)
		{
			// Appends rather than replaces, relying on onPreExecute having already cleared the
			// list.
			lockedApps.addAll(loadedApps);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			updateEmptyView();
		}

	}

	private void showToast(String str)
	{
		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}



	private ProtectDatabase repository;
	private AppSettings ratingPrefs;

	public void addApp(AppInfo app)
	{
		if (adapter != null)
		{
			// Duplicates are not added again, but the empty label and the grid are refreshed
			// either way.
			if (!lockedApps.contains(app))
			{

				lockedApps.add(app);
			}
			// At this point the list holds at least the app just added or already present, so the
			// label is hidden.
			if (lockedApps.size() > 0)
			{
				emptyView.setVisibility(View.GONE);
			}
			else
			{
				emptyView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void removeApp(AppInfo app)
	{
		if (adapter != null)
		{
			// List.remove(Object) finds the entry through AppInfo equality, not by position.
			lockedApps.remove(app);
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * The position argument is not read; the dialog uses selectedPosition, which onItemClick sets
	 * just before this call.
	 */
	private void confirmUnlock(int position)
	{

		new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				boolean saved = repository.deleteApp(lockedApps.get(selectedPosition));
				if (saved)
				{
					// This method does not remove the cell itself; the host is told through
					// removeApp.
					showToast(String.format(getString(R.string.app_unlocked), lockedApps.get(selectedPosition).label));
					((ActivityMain) LockedAppsFragment.this.getActivity()).removeApp(lockedApps.get(selectedPosition));
				}
				else
				{
					showToast(getString(R.string.error_generic));
				}
				// Runs whether or not the delete succeeded.
				updateEmptyView();
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setMessage(String.format(getString(R.string.unlock_app_name), lockedApps.get(selectedPosition).label)).create().show();
	}

	private void updateEmptyView()
	{
		if (lockedApps.size() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}

	}

	/**
	 * Number of apps the grid currently shows.
	 */
	public int getLockedCount()
	{
		return lockedApps.size();
	}
}
