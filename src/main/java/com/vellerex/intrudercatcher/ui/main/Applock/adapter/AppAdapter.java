/*
 * Shows installed launcher apps and a few special packages in a RecyclerView, grouped under header
 * rows, and lets the user lock or unlock one app or a whole group. The constructor starts
 * LoaderClass, which builds mInitialItems on a background thread and then copies and sorts it into
 * arrayListAppList on the main thread. Tapping an app row adds or removes that package in
 * GlobalPreferManager's locked list. Ticking a header checkbox runs SelectApps, which locks or
 * unlocks every row of that group's priority and stores a group flag ("important", "apps" or
 * "social"). lockedApps caches the stored locked list for binding and is set to null after each
 * change so the next bind reloads it.
 */
package com.vellerex.intrudercatcher.ui.main.Applock.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.Applock.model.AppListElement;
import com.vellerex.intrudercatcher.utils.CommonClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * getItemViewType gives VIEW_TYPE_APPS to rows whose isApp() is true and VIEW_TYPE_CATEGORY to
	 * every other row, which are the headers.
	 */
	private static final int VIEW_TYPE_APPS = 1;
	private static final int VIEW_TYPE_CATEGORY = 2;

	Context mContext;
	Activity mActivity;

	private LayoutInflater mInflater;
	private PackageManager mPm;
	/**
	 * Starts empty and is replaced in LoaderClass.onPostExecute, so getItemCount returns 0 until
	 * loading has finished.
	 */
	private List<AppListElement> arrayListAppList;
	/**
	 * Filled off the main thread by loadAppsIntoList; because it is a Set, an element equal to one
	 * already added is dropped.
	 */
	private final Set<AppListElement> mInitialItems;

	/**
	 * Both AsyncTasks assign this field in onPreExecute, so each onPostExecute dismisses whichever
	 * dialog was shown last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Cache for checkLockedItem; null means the next check reloads the list from
	 * GlobalPreferManager.
	 */
	List<String> lockedApps;

	@Override
	public int getItemCount() {
		return arrayListAppList.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class MyCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView listName;
		CheckBox cb_select_all;

		public MyCategoryViewHolder(View view) {
			super(view);
			listName = view.findViewById(R.id.listName);
			cb_select_all =view.findViewById(R.id.cb_select_all);
			// By the time this runs the checkbox has already toggled, so lockApps reads the new
			// checked state.
			cb_select_all.setOnClickListener(this::onClick);
		}

		@Override
		public void onClick(View view) {
			// Passes the whole row rather than the checkbox, because lockApps looks up both the
			// title and the checkbox by id inside it.
			new SelectApps().execute(new View[]{itemView});
		}
	}

	public class MyAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public TextView listName;
		public ImageView im_app_icon;
		public TextView app_name;
		public ImageView im_lock;

		public MyAppViewHolder(View view) {
			super(view);
			listName = view.findViewById(R.id.listName);
			im_app_icon = view.findViewById(R.id.im_app_icon);
			app_name = view.findViewById(R.id.app_name);
			im_lock = view.findViewById(R.id.im_lock);
			im_lock.setOnClickListener(this::onClick);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Uses checkLockedItemLive instead of the cache, so the toggle follows the stored
			// state even if lockedApps is stale. Unlocking also clears the group flag for priority
			// 4, 1 or 6, so that group's header unticks on rebind; locking a single app never sets
			// a group flag.
			if(!checkLockedItemLive(arrayListAppList.get(getAdapterPosition()).packageName)){
				GlobalPreferManager.addLocked(mContext,arrayListAppList.get(getAdapterPosition()).packageName);
				CommonClass.showToast(mContext,arrayListAppList.get(getAdapterPosition()).getLabel(mPm)+" "+mContext.getString(R.string.locked));
			}else {
				GlobalPreferManager.removeLocked(mContext,arrayListAppList.get(getAdapterPosition()).packageName);
				CommonClass.showToast(mContext,arrayListAppList.get(getAdapterPosition()).getLabel(mPm)+" "+mContext.getString(R.string.unlocked));
				if(arrayListAppList.get(getAdapterPosition()).priority == 4)
					GlobalPreferManager.setBoolean("important",false);
				else if(arrayListAppList.get(getAdapterPosition()).priority == 1)
					GlobalPreferManager.setBoolean("apps",false);
				else if(arrayListAppList.get(getAdapterPosition()).priority == 6)
					GlobalPreferManager.setBoolean("social",false);
			}
			// Dropping the cache makes the rebind that follows reload the list and show the new
			// lock icon.
			lockedApps = null;
			notifyDataSetChanged();
		}
	}
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case VIEW_TYPE_APPS:
				return new MyAppViewHolder(layoutInflater.inflate(R.layout.item_applist_app, parent, false));
			case VIEW_TYPE_CATEGORY:
				return new MyCategoryViewHolder(layoutInflater.inflate(R.layout.item_applist_category, parent, false));
		}
		// Reached only for a view type other than the two constants.
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)){
			case VIEW_TYPE_CATEGORY: bindCategoryViewHolder(holder, position); break;
			case VIEW_TYPE_APPS: bindAppViewHolder(holder, position); break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		return arrayListAppList.get(position).isApp() ? VIEW_TYPE_APPS : VIEW_TYPE_CATEGORY;
	}

	/**
	 * Finds the group by comparing the header text, ignoring case, with the three title strings;
	 * any other title does nothing. For example, a ticked social header adds every row of priority
	 * 6 to the locked list and stores "social" as true. An unticked one removes those rows and
	 * stores false. Called from SelectApps.doInBackground.
	 */
	private void lockApps(View v){
		TextView sc;
		CheckBox chk;
		sc = v.findViewById(R.id.listName);
		chk = v.findViewById(R.id.cb_select_all);

		if (sc.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_important))) {
			if (chk.isChecked()) {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 4){
						GlobalPreferManager.addLocked(mContext,arrayListAppList.get(i).packageName);
						// The cache is cleared on each change so the next checkLockedItem reloads
						// the stored list.
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("important",true);
			} else {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 4){
						GlobalPreferManager.removeLocked(mContext,arrayListAppList.get(i).packageName);
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("important",false);
			}
		} else if (sc.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_apps))) {
			if (chk.isChecked()) {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 1) {
						GlobalPreferManager.addLocked(mContext,arrayListAppList.get(i).packageName);
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("apps",true);
			} else {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 1) {
						GlobalPreferManager.removeLocked(mContext,arrayListAppList.get(i).packageName);
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("apps",false);
			}
		} else if (sc.getText().toString().equalsIgnoreCase(mContext.getString(R.string.applist_tit_social))) {
			if (chk.isChecked()) {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 6) {
						GlobalPreferManager.addLocked(mContext,arrayListAppList.get(i).packageName);
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("social",true);
			} else {
				for (int i = 0; i < arrayListAppList.size(); i++) {
					if (arrayListAppList.get(i).priority == 6){
						GlobalPreferManager.removeLocked(mContext,arrayListAppList.get(i).packageName);
						lockedApps = null;
					}
				}
				GlobalPreferManager.setBoolean("social",false);
			}
		}
	}

	private void bindCategoryViewHolder(RecyclerView.ViewHolder holder, int position) {
		MyCategoryViewHolder viewHolder = (MyCategoryViewHolder) holder;
		AppListElement appDetails = arrayListAppList.get(position);
		viewHolder.listName.setText(appDetails.title);
		// The header checkbox reflects only the stored group flag, which defaults to unchecked;
		// the rows' own lock states are not inspected.
		if(appDetails.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_important))) {
			if (GlobalPreferManager.getBoolean("important",false))
				viewHolder.cb_select_all.setChecked(true);
			else
				viewHolder.cb_select_all.setChecked(false);
		} else if (appDetails.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_apps))) {
			if (GlobalPreferManager.getBoolean("apps",false))
				viewHolder.cb_select_all.setChecked(true);
			else
				viewHolder.cb_select_all.setChecked(false);
		} else if (appDetails.title.equalsIgnoreCase(mContext.getString(R.string.applist_tit_social))) {
			if (GlobalPreferManager.getBoolean("social",false))
				viewHolder.cb_select_all.setChecked(true);
			else
				viewHolder.cb_select_all.setChecked(false);
		}
	}

	private void bindAppViewHolder(RecyclerView.ViewHolder holder, int position) {
		Drawable appDrawable;

		MyAppViewHolder viewHolder = (MyAppViewHolder) holder;

		AppListElement appDetails = arrayListAppList.get(position);
		appDrawable = appDetails.getIcon(mPm);
		// The icon is hidden when there is no drawable or when setting it throws.
		if (appDrawable == null) viewHolder.im_app_icon.setVisibility(View.GONE);
		else try {
			viewHolder.im_app_icon.setVisibility(View.VISIBLE);
			setBackgroundCompat(viewHolder.im_app_icon , appDrawable);
		} catch(Throwable throwable) {
			viewHolder.im_app_icon.setVisibility(View.GONE);
		}

		// Reads the cached list. An unlocked app gets a grey unlock icon; a locked one gets a lock
		// icon tinted with the stored "theme" colour, which defaults to "#EF5350" and must be a
		// string Color.parseColor accepts.
		if (!checkLockedItem(appDetails.packageName)) {
			viewHolder.im_lock.setImageResource(R.drawable.ic_unlockv);
			viewHolder.im_lock.getDrawable().setTint(Color.parseColor("#808080"));
		} else {
			viewHolder.im_lock.setImageResource(R.drawable.ic_lockv);
			viewHolder.im_lock.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#EF5350")));
		}

		viewHolder.app_name.setText(appDetails.getLabel(mPm));
	}

	public AppAdapter(final Context context, Activity activity) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPm = context.getPackageManager();
		mContext = context;
		mActivity = activity;
		mInitialItems = new HashSet<AppListElement>();
		arrayListAppList = new ArrayList<>();

		// Loading starts as soon as the adapter is built; the context passed in is the one used to
		// show the ProgressDialog.
		new LoaderClass().execute((Void[]) null);
	}

	private class LoaderClass extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mContext, "","Loading Apps...");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			loadAppsIntoList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the list swap, the sort and
			// notifyDataSetChanged happen there and not in doInBackground.
			arrayListAppList = new ArrayList<AppListElement>(mInitialItems);
			// Collections.sort uses AppListElement's natural ordering, which decides where each
			// header falls among its apps; sortList then notifies the view.
			sortList();
			// Any error from dismissing is ignored, for example when the dialog's window is
			// already gone.
			try { progressDialog.dismiss(); } catch(Throwable e) {}
		}

	}

	private class SelectApps extends AsyncTask<View, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mContext, "","Locking Apps...");
		}

		@Override
		protected Void doInBackground(View... params) {
			// params[0] is the header row passed from MyCategoryViewHolder.onClick.
			lockApps(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Sorting and notifying rebinds every row; lockApps has already cleared lockedApps, so
			// the icons show the new states.
			sortList();
			try { progressDialog.dismiss(); } catch(Throwable e) {}
		}

	}

	@SuppressLint("NewApi")
	private void setBackgroundCompat(View view, Drawable drawable)
	{
		// View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
		// Either way the icon is set as the view's background, not as its image.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundDrawable(drawable);
		else
			view.setBackground(drawable);
	}


	/**
	 * Fills mInitialItems with special and social entries first, then every launcher activity
	 * except this app's own; LoaderClass then replaces arrayListAppList with a copy.
	 */
	void loadAppsIntoList() {
		addImportantAndSystemApps(mInitialItems);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);

		// Skips this app's own package. Each other launcher activity becomes a priority-1 element,
		// and its locked state is taken when the list is loaded.
		for (ResolveInfo info : list) if (!mContext.getPackageName().equals(info.activityInfo.packageName)) {
			AppListElement appDetails = new AppListElement(info.loadLabel(mPm).toString(), info.activityInfo,
					1, checkLockedItem(info.activityInfo.packageName));
			mInitialItems.add(appDetails);
		}
	}

	/**
	 * Item priorities: 6 for packages in R.array.social_apps, 4 for the store and settings
	 * packages. Header priorities are 3 for apps, 7 for social and 5 for important. A package in
	 * both lists is kept once, as social (the set holds one entry per package).
	 */
	private void addImportantAndSystemApps(Collection<AppListElement> mListAppInfo) {
		boolean addSocialCategory = false;
		boolean addImportantCategory = false;

		// The two fixed packages, the Play Store and system Settings, become priority-4 rows under
		// the important header.
		final List<String> specialSystemApps = Arrays.asList("com.android.vending", "com.android.settings");
		final List<String> socialApps = Arrays.asList(mContext.getResources().getStringArray(R.array.social_apps));

		final PackageManager pm = mContext.getPackageManager();

		for (ApplicationInfo app : pm.getInstalledApplications(0))
		{
			if (socialApps.contains(app.packageName)) {
				addSocialCategory = true;
				AppListElement appDetails = new AppListElement(app.loadLabel(pm).toString(), app, 6, checkLockedItem(app.packageName));
				mListAppInfo.add(appDetails);
			}
			if (specialSystemApps.contains(app.packageName)) {
				addImportantCategory = true;
				AppListElement appDetails = new AppListElement(app.loadLabel(pm).toString(), app, 4, checkLockedItem(app.packageName));
				mListAppInfo.add(appDetails);
			}
			mListAppInfo.add(new AppListElement(mContext.getString(R.string.applist_tit_apps), 3));

			if (addSocialCategory)
				mListAppInfo.add(new AppListElement(mContext.getString(R.string.applist_tit_social), 7));

			if (addImportantCategory)
				mListAppInfo.add(new AppListElement(mContext.getString(R.string.applist_tit_important), 5));
		}
	}

	/**
	 * Reads the stored list on every call and ignores the cache; a null list means the item counts
	 * as not locked.
	 */
	public boolean checkLockedItemLive(String item){
		boolean value = false;
		List<String>lockedApps = GlobalPreferManager.getLocked(mContext);
		if (lockedApps != null) {
			for (String s : lockedApps){
				if (s.equals(item)) {
					value = true;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Loads the stored list only when the cache is null. For example, after a toggle sets
	 * lockedApps to null, the first bound row reloads it and later rows reuse it.
	 */
	public boolean checkLockedItem(String item) {
		boolean value = false;
		if (lockedApps == null)
			lockedApps = GlobalPreferManager.getLocked(mContext);
		if (lockedApps != null) {
			for (String s : lockedApps)
				if (s.equals(item)) {
					value = true;
					break;
				}
		}
		return value;
	}

	/**
	 * notifyDataSetChanged rebinds every row and must run on the main thread, so both tasks call
	 * this method from onPostExecute.
	 */
	private void sortList() {
		Collections.sort(arrayListAppList);
		notifyDataSetChanged();
	}

}
