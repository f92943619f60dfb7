/*
 * Lists the shopping centres returned by GetShoppingCentersByLocationAsyncTask in a grid and opens
 * a centre's leaflet screen when one is tapped. getGalleries starts the task; galleryListener gets
 * the result, stores each centre's detect range in SharedPreferences and refills the galleries
 * list the adapter reads. When built with create(long), the centre with that server ID is opened
 * automatically once it appears in a result, and only once. A failed load is retried once before
 * an error is shown, and both onCreateView and pull-to-refresh start a new load.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetShoppingCentersByLocationAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.FixedSwipeRefreshLayout;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.ShoppingCenterAdapter;
import com.fensator.mobile.tuportal.view.fragment.listener.EmptyListListener;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;
import com.velnoza.androidlogger.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the refresh listener so a pull on the swipe layout calls onRefresh.
 */
public class ShoppingCenterFragment extends Fragment implements FixedSwipeRefreshLayout.OnRefreshListener {

    private static final String EXTRA_SHOPPING_CENTER_ID = "shopping_center_id";
    /**
     * The same list instance is handed to the adapter, so results replace its contents in place.
     */
    private List<ShoppingCenter> galleries = Collections.synchronizedList(new LinkedList<ShoppingCenter>());

    private GridView gridview;
    private View progressBar;
    private ShoppingCenterAdapter adapter;
    private EmptyListListener emptyListListener;
    private GetShoppingCentersByLocationAsyncTask getGalleriesByLocationAsyncTask;
    private FixedSwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Server ID of the centre to open automatically; 0 once it has been used or when none was
     * passed.
     */
    private long shoppingCenterId;

    /**
     * Allows one automatic retry: set false on the first failure and back to true after a
     * non-empty success.
     */
    boolean tryAgain = true;

    private AsyncTaskListener<List<ShoppingCenter>> galleryListener = new AsyncTaskListener<List<ShoppingCenter>>() {
        @Override
        public void onSuccess(List<ShoppingCenter> object, JSONObject jsonObject, JSONArray jsonArray) {
            // An empty result goes to the host's empty-state screen instead of the grid.
            if (object.size() == 0) {
                emptyListListener.onEmptyList(R.drawable.ic_no_gallery, "Brak galerii w mieście lub brak kazetek promocyjnych - jeśli powinny być powiadom nas o tym." +
                        "\nKontakt: info@app.example", ShoppingCenterFragment.this.getClass());
            } else {
                ShoppingCenter centerFromNotification = null;
                for (ShoppingCenter shoppingCenter : object) {
                    // Writes each centre's detect range under the fixed prefix plus its name,
                    // committing once per centre; two centres with the same name keep only the
                    // last one's range.
                    SharedPreferences spf = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putLong("MYACCOUNT_SHOPPING_CENTER_RANGE"+shoppingCenter.getName(),shoppingCenter.getDetectRange());
                    editor.commit();
                    // Remembers the centre whose server ID equals the requested one, to open after
                    // the grid is filled.
                    if (shoppingCenter.getServerId() == shoppingCenterId) {
                        centerFromNotification = shoppingCenter;
                    }
                }
                tryAgain = true;
                progressBar.setVisibility(View.GONE);
                // Replaces the list contents in place and then redraws the grid from them.
                galleries.clear();
                galleries.addAll(object);
                adapter.notifyDataSetChanged();
                if (centerFromNotification != null) {
                    // Cleared before navigating so a later refresh or reload does not open the
                    // same centre again.
                    shoppingCenterId = 0;
                    showShoppingCenter(centerFromNotification);
                }
                stopRefreshing();
            }

        }

        @Override
        public void onFailed(int status, String message) {
            // The first failure starts a new load; a second failure in a row shows the
            // no-connection message.
            if (tryAgain) {
                tryAgain = false;
                getGalleries();
            } else {
                emptyListListener.onEmptyList(R.drawable.ic_no_gallery, getResources().getString(R.string.error_no_internet_connection), ShoppingCenterFragment.this.getClass());
            }
        }
    };

    @Deprecated
    public ShoppingCenterFragment() {
    }

    public static ShoppingCenterFragment create() {
        return new ShoppingCenterFragment();
    }

    /**
     * The ID travels in the arguments and is read in onCreateView.
     */
    public static ShoppingCenterFragment create(long shoppingCenterId) {
        ShoppingCenterFragment fragment = new ShoppingCenterFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_SHOPPING_CENTER_ID, shoppingCenterId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shopping_center,container,false);
        // The adapter is given the fragment itself along with the shared list.
        adapter = new ShoppingCenterAdapter(this, galleries);
        gridview = (GridView) rootView.findViewById(R.id.fragment_shopping_center);
        progressBar = rootView.findViewById(R.id.fragment_shopping_center_progressbar);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                onClick(position);
            }
        });

        // Reads the requested ID, then writes 0 back into the arguments, so a view built again
        // from the same arguments does not open the centre a second time.
        Bundle args = getArguments();
        if(args != null) {
            shoppingCenterId = args.getLong(EXTRA_SHOPPING_CENTER_ID, 0);
            args.putLong(EXTRA_SHOPPING_CENTER_ID, 0);
        }

        getGalleries();

        sendDataToAnalytics();

        // If the layout has no swipe view, findViewById returns null, the NullPointerException
        // from setOnRefreshListener is logged and the field stays null; stopRefreshing checks for
        // that.
        try {
            mSwipeRefreshLayout = (FixedSwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        } catch (NullPointerException e){
            Logger.debug(e);
        }

        return rootView;
    }

    private void sendDataToAnalytics(){
        // Get tracker.
        TropicielOkazjiApp application = (TropicielOkazjiApp)getActivity().getApplication();
        Tracker mTracker =  application.getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName( "Sieci Handlowe" );
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            emptyListListener = (EmptyListListener) activity;
        } catch (ClassCastException e) {
            Logger.error(activity.toString() + " should implement EmptyListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        emptyListListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels any load still running as the views are torn down and drops the reference.
        if (getGalleriesByLocationAsyncTask != null) {
            getGalleriesByLocationAsyncTask.cancel(true);
            getGalleriesByLocationAsyncTask = null;
        }
        super.onDestroyView();
    }

    public void getGalleries() {
        // An earlier task still running is cancelled first, so only the latest one calls back and
        // onDestroyView cancels it. An empty Double array passes no explicit coordinates.
        if (getGalleriesByLocationAsyncTask != null) {
            getGalleriesByLocationAsyncTask.cancel(true);
        }
        getGalleriesByLocationAsyncTask = new GetShoppingCentersByLocationAsyncTask(getActivity(), galleryListener);
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing
        // it on the default serial executor.
        getGalleriesByLocationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Double[0]);
    }

    /**
     * A centre with zero leaflets gets an information dialog whose OK button only closes it; any
     * other centre opens its leaflet screen.
     */
    public void onClick(int position) {
        ShoppingCenter shoppingCenter = galleries.get(position);
        if (shoppingCenter.getLeafletsCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.no_leaflets))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    })
                    .setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The divider colour is applied after show(), once the dialog has been displayed.
            Utils.setDialogDividerColor(dialog);
        } else {
            showShoppingCenter(shoppingCenter);
        }
    }

    private void showShoppingCenter(ShoppingCenter shoppingCenter) {
        // Logs the centre's server ID, then replaces frame_container with its leaflets fragment
        // and pushes the change on the back stack so Back returns to this list.
        UsersUtils.getInstance(getActivity()).nextCenter(shoppingCenter.getServerId());
        Fragment fragment = ShoppingCenterLeafletsFragment.create(shoppingCenter);
        FragmentTransactionManager.getManager(getFragmentManager())
                .show(R.id.frame_container, fragment)
                .pushOnBackStack()
                .replaceOld()
                .commit();
    }
    @Override
    public void onRefresh() {
        getGalleries();
    }
    /**
     * Clears the pull-to-refresh spinner only if the layout exists and is spinning; it is called
     * only after a non-empty successful load.
     */
    private void stopRefreshing() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
