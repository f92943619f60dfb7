/*
 * Lists retail networks with their leaflet counts and opens a retailer's leaflets when one is
 * tapped. onCreateView binds the views, reads the adult-content setting, wires the adapter to the
 * shared networks list and starts a background request, and pull-to-refresh repeats that request.
 * Results rebuild the networks list in place for the adapter. An empty result or a failure is
 * reported to the hosting activity through EmptyListListener. A tap replaces the container's
 * content with a RetailerLeafletsListFragment for that retailer.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetRetailersWithLeafletsCountAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.FixedSwipeRefreshLayout;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.RetailersAdapter;
import com.fensator.mobile.tuportal.view.fragment.listener.EmptyListListener;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailersFragment extends Fragment implements AdapterView.OnItemClickListener, AsyncTaskListener<Map<Retailers, Integer>>, FixedSwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private View progressBar;
    private GetRetailersWithLeafletsCountAsyncTask getRetailersAsyncTask;
    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * replaced.
     */
    private List<Retailers> networks = new ArrayList<>();
    protected boolean adult;
    protected RetailersAdapter adapter;
    private EmptyListListener emptyListListener;

    protected FixedSwipeRefreshLayout mSwipeRefresh;

    @Deprecated
    public RetailersFragment() {

    }

    public static RetailersFragment create() {
        return new RetailersFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement EmptyListListener, the cast fails, the error is
        // logged and the listener stays null.
        try {
            emptyListListener = (EmptyListListener) activity;
        } catch (ClassCastException e) {
            Logger.error(activity.toString() + " should implement EmptyListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the detached activity.
        emptyListListener = null;
    }

    /**
     * Subclasses can override this to use another layout, which must still contain the ids looked
     * up in initView.
     */
    @SuppressWarnings("SameReturnValue")
    protected int getLayoutResId() {
        return R.layout.fragment_retailers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(getLayoutResId(), container, false);
        // initView must run before setupAdapter, which sets the adapter on listView. adult must be
        // read before getRetailers, which passes it to the task.
        initView(inflatedView);
        adult = Utils.isAdultChecked(getActivity());
        setupAdapter();
        getRetailers();
        sendDataToAnalytics();
        // In a layout without the swiperefresh view, findViewById returns null and the listener
        // call throws. The exception is only logged, mSwipeRefresh stays null, and stopRefreshing
        // skips it.
        try {
            mSwipeRefresh = (FixedSwipeRefreshLayout) inflatedView.findViewById(R.id.swiperefresh);
            mSwipeRefresh.setOnRefreshListener(this);
        } catch (NullPointerException e) {
            Logger.debug(e);
        }
        return inflatedView;
    }

    protected void sendDataToAnalytics() {
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Lista sieci handlowych");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupAdapter() {
        adapter = new RetailersAdapter(getActivity(), networks);
        listView.setAdapter(adapter);
    }

    protected void initView(View currentView) {
        progressBar = currentView.findViewById(R.id.fragment_shopping_center_progressbar);
        listView = (ListView) currentView.findViewById(R.id.network_list);
        listView.setOnItemClickListener(this);
    }

    protected void getRetailers() {
        // An earlier request still running is cancelled, so only the latest one calls back.
        cancelPendingTask();
        getRetailersAsyncTask = new GetRetailersWithLeafletsCountAsyncTask(getActivity(), this, adult);
        getRetailersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        cancelPendingTask();
        super.onDestroy();
    }

    /**
     * The field is not cleared, so a later call cancels the same task again.
     */
    protected void cancelPendingTask() {
        if (getRetailersAsyncTask != null) {
            getRetailersAsyncTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Retailers network = (Retailers) adapter.getItem(position);
        UsersUtils.getInstance(getActivity()).nextRetailer(network.getServId());

        Fragment fragment = RetailerLeafletsListFragment.create(network);
        FragmentTransactionManager.getManager(getFragmentManager())
                .show(R.id.frame_container, fragment)
                .pushOnBackStack()
                .replaceOld()
                .commit();
    }

    @Override
    public void onSuccess(Map<Retailers, Integer> object, JSONObject result, JSONArray error) {
        progressBar.setVisibility(View.GONE);
        networks.clear();
        if (object != null && object.size() > 0) {
            for (Map.Entry<Retailers, Integer> e : object.entrySet()) {
                Retailers retailer = e.getKey();
                Integer leafletCount = e.getValue();
                // Entries with a count below zero are dropped and zero is kept. The list is
                // re-sorted after each add, so it ends in Retailers' natural order; for example
                // {A:3, B:-1, C:0} leaves A and C.
                if (leafletCount > -1) {
                    retailer.setCount(leafletCount);
                    networks.add(retailer);
                    Collections.sort(networks);
                }
            }
            // A non-empty map whose counts are all negative leaves the list empty without calling
            // onEmptyList.
            adapter.notifyDataSetChanged();
        } else {
            emptyListListener.onEmptyList(R.drawable.ic_no_shop, getString(R.string.no_retailers_found), getClass());
        }
        stopRefreshing();
    }

    @Override
    public void onFailed(int apiId, String msg) {
        progressBar.setVisibility(View.GONE);
        // Any failure shows the connection-required message, whatever apiId and msg carry.
        emptyListListener.onEmptyList(R.drawable.ic_no_shop, getString(R.string.connection_required), getClass());
        stopRefreshing();
    }

    @Override
    public void onRefresh() {
        Logger.debug("Getting retailers!!!!@#!@#!##!@$#!!##!$%#%!#!%%#!#!%%#");
        // The adult flag is not read again here, so a refresh uses the value captured in
        // onCreateView.
        getRetailers();
    }

    protected void stopRefreshing() {
        if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
