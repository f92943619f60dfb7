/*
 * Shows the newest leaflets as a paged list with pull-to-refresh, built on the shared leaflet list
 * fragment. getLeaflets starts a GetNewestLeafletsListAsyncTask and keeps it for
 * cancelPendingAsyncTask. The listener merges each result into the shared leaflets list. A refresh
 * asks for index 0, which the listener treats as a new first page that replaces the list.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.receiver.NewLeafletsReceiver;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.fensator.mobile.tuportal.utils.FixedSwipeRefreshLayout;
import com.velnoza.androidlogger.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewestLeafletsListFragment extends AbstractLeafletsListFragment {

	private GetNewestLeafletsListAsyncTask getLeafletsAsyncTask;
	private AsyncTaskListener<GetNewestLeafletsListAsyncTask> getLeafletsTaskListener = new AsyncTaskListener<GetNewestLeafletsListAsyncTask>() {
		@Override
		public void onSuccess(GetNewestLeafletsListAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
			final long from = object.getFrom();
			List<Leaflet> downloadedLeaflets = object.getObjects();
			// A first page replaces the list. Pulling to refresh calls getLeaflets(0), so the old
			// items are cleared before the new ones are checked against the seen ones and added.
			if (from == 0) {
				leaflets.clear();
				NewLeafletsReceiver.checkSeenLeaflets(downloadedLeaflets, getActivity());
			}
			checkAndAddNewLeaflets(downloadedLeaflets, from);
			// Ends the refresh indicator after a successful load.
			stopRefreshing();
		}

		@Override
		public void onFailed(int status, String message) {
			markDownloadAsFailed();
		}
	};

	@Deprecated
	public NewestLeafletsListFragment() {

	}

	public static NewestLeafletsListFragment create() {
		return new NewestLeafletsListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendDataToAnalytics();
		// Any exception while finding the refresh layout is logged through Logger.debug rather
		// than thrown, so a failed lookup does not stop onCreate.
		try {
			mRefreshLayout = (FixedSwipeRefreshLayout)getView().findViewById(R.id.swiperefresh);
			mRefreshLayout.setOnRefreshListener(this);
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	protected void sendDataToAnalytics() {
		TropicielOkazjiApp application = (TropicielOkazjiApp)getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Lista Gazetek - Nowe");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void getLeaflets(int startIndex) {
		getLeafletsAsyncTask = new GetNewestLeafletsListAsyncTask(getActivity(), startIndex, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL);
		getLeafletsAsyncTask.setListener(getLeafletsTaskListener);
		getLeafletsAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void cancelPendingAsyncTask() {
		if (getLeafletsAsyncTask != null) {
			// Cancels the task and then clears the field, so repeated calls do nothing.
			getLeafletsAsyncTask.cancel(true);
			getLeafletsAsyncTask = null;
		}
	}


    @Override
    public void onRefresh() {
        // Index 0 makes the listener clear the list and rebuild it from the first page.
        getLeaflets(0);
    }
}
