/*
 * Screen that lists retailers so the user can add a customer card. onCreateView wires the list,
 * starts GetRetailersAsyncTask and records a screen view for analytics. The task reports back
 * through onSuccess, which fills the adapter, or through onFailed, which only hides the progress
 * bar. Tapping a retailer opens CustomerCardActivity for a result. The header button replaces this
 * screen with CustomerCardsFragment in frame_container.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.fensator.mobile.tuportal.repository.api.asynctask.GetRetailersAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.view.activity.CustomerCardActivity;
import com.fensator.mobile.tuportal.view.adapter.CustomerCardsRetailersAdapter;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCustomerCardFragment extends Fragment implements AdapterView.OnItemClickListener, AsyncTaskListener<List<Retailers>> {
    protected CustomerCardsRetailersAdapter adapter;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private GetRetailersAsyncTask getRetailersAsyncTask;
    private ListView listView;
    private View progressBar;

    public static AddCustomerCardFragment create() {
        return new AddCustomerCardFragment();
    }

    protected int getLayoutResId() {
        return R.layout.fragment_customer_card_add;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(getLayoutResId(), container, false);
        // The list view has to exist before setupAdapter attaches to it, and the adapter has to
        // exist before the task starts, because onSuccess writes into it.
        initView(inflatedView);
        setupAdapter();
        getRetailers();
        setupHeader(inflatedView);
        sendDataToAnalytics();
        return inflatedView;
    }

    private void sendDataToAnalytics() {
        // The cast assumes the hosting application class is TropicielOkazjiApp, which supplies the
        // shared tracker.
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Karty lojalnościowe");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupHeader(View inflatedView) {
        inflatedView.findViewById(R.id.button_my_cards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransactionManager fragmentManager = FragmentTransactionManager.getManager(getFragmentManager());
                // Replaces the fragment currently in frame_container with a new
                // CustomerCardsFragment.
                fragmentManager.show(R.id.frame_container, CustomerCardsFragment.create()).replaceOld().commit();

            }
        });
    }

    private void setupAdapter() {
        adapter = new CustomerCardsRetailersAdapter();
        listView.setAdapter(adapter);

    }

    protected void initView(View inflatedView) {
        progressBar = inflatedView.findViewById(R.id.fragment_shopping_center_progressbar);
        listView = (ListView) inflatedView.findViewById(R.id.network_list);
        listView.setOnItemClickListener(this);
        // While the adapter has no items the empty view is shown, which is what remains after a
        // failed load.
        listView.setEmptyView(inflatedView.findViewById(R.id.empty_view));
    }

    protected void getRetailers() {
        getRetailersAsyncTask = new GetRetailersAsyncTask(getActivity(), this);
        // The thread pool executor runs this task in parallel instead of queueing it behind other
        // AsyncTasks on the serial default executor.
        getRetailersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        cancelPendingTask();
        super.onDestroy();
    }

    protected void cancelPendingTask() {
        if (getRetailersAsyncTask != null) {
            // cancel(true) also interrupts the worker thread if the request is already running.
            getRetailersAsyncTask.cancel(true);
        }
    }

    @Override
    public void onSuccess(@NonNull List<Retailers> retailers, JSONObject jsonObject, JSONArray jsonArray) {
        // The received list replaces the adapter's items, and the grid is told to redraw.
        progressBar.setVisibility(View.GONE);
        adapter.setItems(retailers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(int status, String message) {
        // Only the spinner is hidden; no message is shown and the list stays empty.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CustomerCardActivity.class);
        intent.putExtra("retailer_object", adapter.getItem(position));
        // The selected retailer goes to the activity under "retailer_object", with CODE_REFRESH as
        // the request code.
        startActivityForResult(intent, CustomerCardActivity.CODE_REFRESH);
    }
}
