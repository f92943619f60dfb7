/*
 * Lists leaflets from the retailers the user marked as favourite, loaded a page at a time by a
 * network task. getLeaflets cancels any running task, then starts a new one at the given offset
 * with getLeafletsListener as its callback. That listener clears the list for offset 0 and merges
 * each page at its offset. It also passes the first leaflet of every non-empty page to
 * LeafletUtils.updateLastLeaflet. Failures go to the base class failure path, and one analytics
 * screen hit is sent when the fragment is created.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletsFromFavoritedRetailersAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LeafletUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteLeafletsFragment extends AbstractLeafletsListFragment {

    /**
     * Only the most recently started request is kept; it is null when nothing is pending.
     */
    private GetLeafletsFromFavoritedRetailersAsyncTask getFavoriteLeafletsAsyncTask;

    /**
     * Callback for the favourites task, kept as a field so each new task gets the same listener.
     */
    AsyncTaskListener<GetLeafletsFromFavoritedRetailersAsyncTask> getLeafletsListener = new AsyncTaskListener<GetLeafletsFromFavoritedRetailersAsyncTask>() {
        @Override
        public void onSuccess(GetLeafletsFromFavoritedRetailersAsyncTask object, JSONObject json, JSONArray jsonArray) {
            List<Leaflet> newLeaflets = object.getObjects();
            // Offset 0 is a fresh first page, so it replaces the current list before merging.
            if (object.getFrom() == 0) {
                leaflets.clear();
            }
            checkAndAddNewLeaflets(newLeaflets, object.getFrom());
            // An empty page has no first element, so the last-leaflet update is skipped to avoid
            // get(0) failing.
            if (!newLeaflets.isEmpty()) {
                // The first leaflet of each non-empty page is recorded, including pages loaded on
                // scroll.
                LeafletUtils.updateLastLeaflet(getActivity(), newLeaflets.get(0));
            }
            stopRefreshing();
        }

        @Override
        public void onFailed(int code, String description) {
            markDownloadAsFailed();
        }
    };

    public static FavoriteLeafletsFragment create() {
        return new FavoriteLeafletsFragment();
    }

    @Deprecated
    public FavoriteLeafletsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendDataToAnalytics();
    }

    @Override
    public void onRefresh() {
        // Restarting at offset 0 makes the listener clear and reload the list.
        getLeaflets(0);
    }

    @Override
    protected void cancelPendingAsyncTask() {
        if (getFavoriteLeafletsAsyncTask != null) {
            getFavoriteLeafletsAsyncTask.cancel(true);
            getFavoriteLeafletsAsyncTask = null;
        }
    }

    @Override
    protected void getLeaflets(int from) {
        // A request already running is cancelled first, so only one favourites download is tracked
        // at a time.
        if (getFavoriteLeafletsAsyncTask != null) {
            getFavoriteLeafletsAsyncTask.cancel(true);
            getFavoriteLeafletsAsyncTask = null;
        }
        getFavoriteLeafletsAsyncTask = new GetLeafletsFromFavoritedRetailersAsyncTask(getActivity(), from, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL);
        getFavoriteLeafletsAsyncTask.setListener(getLeafletsListener);
        // Runs on the shared pool executor instead of the serial default.
        getFavoriteLeafletsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendDataToAnalytics(){
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Ulubione");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
