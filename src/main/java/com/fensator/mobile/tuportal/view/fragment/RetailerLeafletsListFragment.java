/*
 * Shows every leaflet of one retailer, passed in through the fragment arguments, inside the
 * leaflet list provided by AbstractLeafletsListFragment. Each load, including a refresh, starts a
 * new background task for that retailer with this fragment as its listener. Success replaces the
 * whole list and turns off further paging, while failure marks the download as failed. A screen
 * view named after the retailer is sent once the view exists, so the retailer must already have
 * been read from the arguments by then, since it is dereferenced there.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletListByNetworkAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailerLeafletsListFragment extends AbstractLeafletsListFragment implements AsyncTaskListener<GetLeafletListByNetworkAsyncTask> {
    public static final String BUNDLE_RETAILER = "RetailerLeafletsListFragment.retailer";

    private Retailers retailer;

    private GetLeafletListByNetworkAsyncTask getLeafletsAsyncTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendDataToAnalytics();
    }

    /**
     * Storing the retailer as a Serializable in the arguments lets getBundleArguments read it back
     * when Android re-creates the fragment.
     */
    public static RetailerLeafletsListFragment create(Retailers retailer) {
        RetailerLeafletsListFragment fragment = new RetailerLeafletsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_RETAILER, retailer);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Android re-creates fragments through this public no-argument constructor, and the annotation
     * makes direct calls warn so that callers use create().
     */
    @Deprecated
    public RetailerLeafletsListFragment() {

    }

    @Override
    protected void getBundleArguments(Bundle arguments) {
        retailer = (Retailers) arguments.getSerializable(BUNDLE_RETAILER);
    }

    @Override
    protected void getLeaflets(int offset) {
        // The offset is not used here: the task gets only the retailer and the adult-content
        // setting, which is read afresh on every call.
        getLeafletsAsyncTask = new GetLeafletListByNetworkAsyncTask(getActivity(), retailer, Utils.isAdultChecked(getActivity()));
        getLeafletsAsyncTask.setListener(this);
        getLeafletsAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
        getLeaflets(0);
    }

    @Override
    public void onFailed(int apiId, String msg) {
        markDownloadAsFailed();
    }

    @Override
    public void onSuccess(GetLeafletListByNetworkAsyncTask object, JSONObject result, JSONArray error) {
        List<Leaflet> objects = object.getObjects();
        // Old entries are cleared first, so a refresh replaces the list instead of appending to
        // it.
        leaflets.clear();
        checkAndAddNewLeaflets(objects, 0);
        // The whole list came at once: there is no further page to load on scroll.
        moreRows = false;
        stopRefreshing();
    }

    @Override
    protected void cancelPendingAsyncTask() {
        if (getLeafletsAsyncTask != null) {
            // Nulling the field makes a repeat call do nothing.
            getLeafletsAsyncTask.cancel(true);
            getLeafletsAsyncTask = null;
        }
    }

    protected void sendDataToAnalytics() {
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(retailer.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
