/*
 * Shows the leaflets of one category, fetched from the server a page at a time. create stores the
 * category in the arguments and getBundleArguments reads it back. getLeaflets then starts a
 * network task at the requested offset, with this fragment as its listener, so the result arrives
 * in onSuccess or onFailed. A refresh restarts at offset 0, which clears the list before the first
 * page is added. Each time the view is created, a screen view hit naming the category is sent.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNewestLeafletsListFromCategoryAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.velnoza.androidlogger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLeafletsListFragment extends AbstractLeafletsListFragment implements AsyncTaskListener<GetNewestLeafletsListAsyncTask> {

    /**
     * Argument key written by create and read by getBundleArguments.
     */
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Most recently started download. Cleared by cancelPendingAsyncTask.
     */
    private GetNewestLeafletsListAsyncTask getLeafletsAsyncTask;
    protected boolean nationwide;

    /**
     * Empty string when no bundle or no category was given. getString with a default also returns
     * that default for an explicit null, so the field is not null once getBundleArguments has run.
     */
    private String category;

    /**
     * The category is stored under EXTRA_CATEGORY and read back into the category field by
     * getBundleArguments.
     */
    public static CategoryLeafletsListFragment create(String category) {
        CategoryLeafletsListFragment fragment = new CategoryLeafletsListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Deprecated
    public CategoryLeafletsListFragment() {
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sendDataToAnalytics();
        return view;
    }

    @Override
    public void onRefresh() {
        Logger.debug("CategoryLeafletsListFragment Refresh");
        // Offset 0 makes onSuccess clear the list, so a refresh replaces the contents instead of
        // appending.
        getLeaflets(0);
    }


    @Override
    protected void getBundleArguments(Bundle bundle) {
        if (bundle != null) {
            // An empty category here turns getLeaflets into a no-op, so no request is ever sent.
            category = bundle.getString(EXTRA_CATEGORY, "");
        } else {
            category = "";
        }
        super.getBundleArguments(bundle);
    }


    @Override
    public void onSuccess(GetNewestLeafletsListAsyncTask object, JSONObject json, JSONArray jsonArray) {
        // New leaflets are placed at the offset the task was started with, not at the current list
        // size. Offset 0 is a fresh first page that replaces the list.
        if (object.getFrom() == 0) {
            leaflets.clear();
        }
        checkAndAddNewLeaflets(object.getObjects(), object.getFrom());
        stopRefreshing();
    }

    @Override
    public void onFailed(int code, String description) {
        markDownloadAsFailed();
    }

    @Override
    protected void cancelPendingAsyncTask() {
        // Interrupting cancel on the running task, then the reference is dropped so a second call
        // does nothing.
        if (getLeafletsAsyncTask != null) {
            getLeafletsAsyncTask.cancel(true);
            getLeafletsAsyncTask = null;
        }
    }

    @Override
    protected void getLeaflets(int from) {
        // Without a category there is nothing to query, so no task is created and the list stays
        // as it is.
        if (!category.isEmpty()) {
            getLeafletsAsyncTask = new GetNewestLeafletsListFromCategoryAsyncTask(getActivity(), from, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL, category);
            getLeafletsAsyncTask.setListener(this);
            // Runs on the pool executor so this download can run alongside other tasks instead of
            // queuing behind them.
            getLeafletsAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    public String getCategory() {
        return category;
    }

    private void sendDataToAnalytics(){
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The screen name ends with the category, which is empty when none was passed.
        mTracker.setScreenName("Lista Gazetek - " + getCategory());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
