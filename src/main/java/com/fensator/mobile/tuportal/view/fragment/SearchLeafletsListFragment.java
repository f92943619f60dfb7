/*
 * Shows leaflets matching a search token taken from the fragment arguments, loading them page by
 * page through the base leaflet list. Each getLeaflets call starts a search task with the
 * requested offset and page size, but only when the token is not empty. On success, the first
 * non-empty page gets an extra link entry at its head and adCount becomes 1. Every page is then
 * handed on at its task offset plus adCount, and a failure marks the download as failed.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListWithSearchTokenAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.velnoza.androidlogger.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLeafletsListFragment extends AbstractLeafletsListFragment implements AsyncTaskListener<GetNewestLeafletsListAsyncTask> {
    private String searchToken;

    public static final String EXTRA_SEARCH_TOKEN = "search_token";

    private GetNewestLeafletsListAsyncTask getLeafletsAsyncTask;

    /**
     * The token travels in the arguments, so getBundleArguments reads it back if Android
     * re-creates the fragment.
     */
    public static SearchLeafletsListFragment create(String searchToken) {
        SearchLeafletsListFragment fragment = new SearchLeafletsListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_TOKEN, searchToken);
        fragment.setArguments(args);
        return fragment;
    }


    @Deprecated
    public SearchLeafletsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends an event rather than a screen view, with the raw search token as its action.
     */
    private void sendDataToAnalytics() {
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Wyszukiwanie")
                .setAction(searchToken)
                .build());
    }

    @Override
    protected void getBundleArguments(Bundle arguments) {
        // Missing arguments and a missing key both give an empty token, which getLeaflets treats
        // as nothing to search.
        if (arguments != null) {
            searchToken = arguments.getString(SearchLeafletsListFragment.EXTRA_SEARCH_TOKEN, "");
        } else {
            searchToken = "";
        }
        super.getBundleArguments(arguments);
    }

    @Override
    public void onSuccess(GetNewestLeafletsListAsyncTask object, JSONObject result, JSONArray error) {
        Logger.debug("success");
        List<Leaflet> newLeaflets = object.getObjects();
        // The page start is taken from the finished task, not from fragment state.
        long offset = object.getFrom();
        // Only on the first page, and only when results came back, an extra link entry is put at
        // index 0 that searches the same token externally. The token is URL-encoded with spaces
        // as '+', so "red shoes" becomes "red+shoes" and "50%" becomes "50%25".
        if (offset == 0 && newLeaflets.size() > 0) {
            newLeaflets.add(0, new Leaflet(-1L, 20L, -1L, "Ceneo", "Test", 100, "", 0L, 0L, false, 0, 1, "http://www.ceneo.pl/;szukaj-" + Uri.encode(searchToken).replace("%20", "+") + "#pid=8749&crid=34019"));
            // adCount keeps this value for later pages, so a second page fetched from offset 20 is
            // handed on with 21.
            adCount = 1;
        }
        // The task's offset plus the partner row ahead of its results, so each page lands after
        // the pages already loaded.
        checkAndAddNewLeaflets(newLeaflets, offset + adCount);
    }

    @Override
    public void onFailed(int apiId, String msg) {
        markDownloadAsFailed();
    }

    @Override
    protected void cancelPendingAsyncTask() {
        if (getLeafletsAsyncTask != null) {
            getLeafletsAsyncTask.cancel(true);
            getLeafletsAsyncTask = null;
        }
    }

    @Override
    protected void getLeaflets(int offset) {
        Logger.debug("getLeaflets", searchToken);
        if (!searchToken.isEmpty()) {
            // The field has the base task type, so cancelPendingAsyncTask can cancel this search
            // task as well.
            getLeafletsAsyncTask = new GetNewestLeafletsListWithSearchTokenAsyncTask(getActivity(), offset, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL, searchToken);
            getLeafletsAsyncTask.setListener(this);
            getLeafletsAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Returns null until getBundleArguments has run, and possibly an empty string after that.
     */
    public String getSearchToken() {
        return searchToken;
    }

}
