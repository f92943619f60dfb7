/*
 * Base fragment for a paged grid of leaflets that loads more entries as the user scrolls near the
 * end. Subclasses supply getLeaflets and cancelPendingAsyncTask. Their results come back through
 * checkAndAddNewLeaflets or markDownloadAsFailed, which update the shared leaflets list, the
 * failure counter and the moreRows flag. The loading flag and footer view block a second request
 * while one is running. Opening a leaflet marks it as read in the
 * "com.fensator.tuportal.MYACCOUNT" preferences, and isReaded later reads that mark when new
 * batches arrive.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.utils.FixedSwipeRefreshLayout;
import com.fensator.mobile.tuportal.utils.Toaster;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.activity.LeafletActivity;
import com.fensator.mobile.tuportal.view.adapter.LeafletsAdapter;
import com.fensator.mobile.tuportal.view.component.GridViewWithHeaderAndFooter;
import com.fensator.mobile.tuportal.view.fragment.listener.EmptyListListener;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLeafletsListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, FixedSwipeRefreshLayout.OnRefreshListener {
    /**
     * Distance from the end that starts the next load: with 24 items, scrolling until first plus
     * visible reaches 18 triggers it.
     */
    private static final int LOAD_TRIGGER = 6;
    /**
     * A batch with fewer entries than this is taken as the last page and stops further loads.
     */
    public static final int DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL = 18;
    /**
     * Consecutive failed downloads allowed before paging stops; a successful batch resets the
     * count.
     */
    protected static final int MAX_FAILED_COUNT = 3;
    protected GridView listView;

    /**
     * True while a request is in flight; onScroll starts no new load while it is set.
     */
    protected boolean loading;
    protected View loadingView;
    protected int failedCount;
    protected List<Leaflet> leaflets = new ArrayList<>();
    /**
     * Number of ad entries mixed into leaflets; subtracted from the list size to get the server
     * offset for the next page.
     */
    protected int adCount;
    protected boolean moreRows = true;
    /**
     * Set only when the host activity implements EmptyListListener, and cleared on detach.
     */
    protected EmptyListListener emptyListListener;
    protected FixedSwipeRefreshLayout mRefreshLayout;
    private LeafletsAdapter adapter;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getBundleArguments runs before initView so subclasses can read their arguments before
        // the grid and adapter are built.
        View inflatedView = inflater.inflate(getLayoutResId(), container, false);
        loadingView = inflater.inflate(R.layout.list_paginator_progress, listView, false);
        getBundleArguments(getArguments());
        initView(inflatedView);
        // Layouts without a swipe-refresh view make this throw; the error is only logged, and
        // stopRefreshing copes with a null layout.
        try {
            mRefreshLayout = (FixedSwipeRefreshLayout) inflatedView.findViewById(R.id.swiperefresh);
            mRefreshLayout.setOnRefreshListener(this);
        } catch (Exception e) {
            Logger.debug(e);
        }

        return inflatedView;
    }

    protected void getBundleArguments(Bundle arguments) {
        Logger.debug("AbastratLeaflets");
    }

    protected int getLayoutResId() {
        return R.layout.fragment_leaflets_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The loading footer is added right after the grid is found and before initAdapter attaches
     * the adapter.
     */
    protected void initView(View inflatedView) {
        listView = (GridViewWithHeaderAndFooter) inflatedView.findViewById(R.id.leaflets_list);
        ((GridViewWithHeaderAndFooter) listView).addFooterView(loadingView, null, false);
        initAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onRefresh() {
        stopRefreshing();
    }

    protected void stopRefreshing() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The adapter is kept even when the grid does not exist yet, so getAdapter and the read
     * marking still reach it.
     */
    protected void setAdapter(LeafletsAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    protected void initAdapter() {
        setAdapter(new LeafletsAdapter(getActivity(), leaflets, getFragmentManager()));
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroy() {
        // The pending download is cancelled before the list is cleared, so no late result lands in
        // it.
        cancelPendingAsyncTask();
        if (leaflets != null) {
            leaflets.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps only show a toast: the leaflet is neither marked as read nor opened.
        if (isOnline()) {
            // The grid position is used directly as an index into leaflets; the footer row is
            // added as not selectable.
            Leaflet leaflet = leaflets.get(position);
            markLeafletAsReaded(parent, view, position, leaflet);
            UsersUtils.getInstance(getActivity()).nextLeaflet(leaflet.getServId(), leaflet.getStartPage());
            openLeafletActivity(view.getContext(), leaflet);
        } else {
            Toaster.showNoInternetConnectionAvailable(getActivity());
        }
    }

    protected boolean isOnline() {
        return Utils.isOnline(getActivity());
    }

    private void markLeafletAsReaded(AdapterView<?> parent, View view, int position, Leaflet leaflet) {
        // The network list is updated first because markInNetworkPreferences acts only while the
        // per-leaflet key is still absent, which markInPreferences then writes.
        markInNetworkPreferences(leaflet);
        markInPreferences(leaflet);
        // The flag is set on the adapter item and the tick shown at once, so the change appears
        // before the refresh redraws the grid.
        adapter.getItem(position).setWasReaded(true);
        adapter.getView(position, view, parent).findViewById(R.id.readed_tick_image).setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    protected void openLeafletActivity(Context context, Leaflet leaflet) {
        Intent startActivityIntent = new Intent(context, LeafletActivity.class);
        startActivityIntent.putExtra("EXTRA_LEAFLET", leaflet);
        startActivityIntent.putExtra("EXTRA_START_PAGE", leaflet.getStartPage());
        startActivity(startActivityIntent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean onBottom = isOnBottom(firstVisibleItem, visibleItemCount, totalItemCount);
        if (!loading && onBottom && moreRows) {
            // Computed here only for the log line; refreshLeaflets works out the same offset
            // itself.
            int startIndex = leaflets.size() - adCount;
            Logger.debug("StartIndex:", startIndex);
            refreshLeaflets();
        }
    }

    private void markInPreferences(Leaflet leaflet) {
        SharedPreferences spf = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // The key carries the leaflet id and its value is that same id, which is the pair isReaded
        // compares.
        editor.putLong("MYACCOUNT_LEAFLETS" + leaflet.getServId(), leaflet.getServId()).apply();
    }

    private void markInNetworkPreferences(Leaflet leaflet) {
        // Leaflets already marked as read are skipped; otherwise the id is removed from the
        // semicolon-separated list stored for its network.
        Long id = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getLong("MYACCOUNT_LEAFLETS" + leaflet.getServId(), -1);
        if (id == -1) {
            String s = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + leaflet.getNetworkId(), null);
            // contains matches substrings, so id 3 passes for "34;", but the exact-match filter
            // below then keeps every entry.
            if (s != null && s.contains(String.valueOf(leaflet.getServId()))) {
                String[] ids = s.split(";");
                StringBuilder sb = new StringBuilder();
                // With "12;34;56" and id 34 the rebuilt value is "12;56;", with a trailing
                // separator.
                for (String idToStore : ids) {
                    if (!idToStore.equals(String.valueOf(leaflet.getServId()))) {
                        sb.append(idToStore).append(';');
                    }
                }

                s = sb.toString().replaceAll("\\s", "");
                // An empty result is stored as null, which the editor treats as removing the key.
                if (s.length() == 0) {
                    s = null;
                }
                SharedPreferences spf = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + leaflet.getNetworkId(), s).apply();
            }
        }
    }

    protected boolean isOnBottom(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, visible 8, total 24 gives 18 >= 18, so this is the bottom.
        return (firstVisibleItem + visibleItemCount) >= (totalItemCount - LOAD_TRIGGER);
    }

    protected void refreshLeaflets() {
        // Skipped once the fragment is detached, since the views and the activity may be gone.
        if (isAdded()) {
            // The footer is shown first so that loading is already true before any early return.
            showLoadingFooter();
            if (!isOnline()) {
                hideLoadingFooter();
                informAboutNoConnectionOrLeaflets();
            } else {
                // Any previous request is dropped before the next one starts, so at most one batch
                // is pending.
                cancelPendingAsyncTask();
                // Ads are not part of the server's list: 20 entries with 2 ads ask from offset 18.
                int startIndex = leaflets.size() - adCount;
                getLeaflets(startIndex);
            }
        }
    }

    protected abstract void cancelPendingAsyncTask();

    protected abstract void getLeaflets(int startIndex);

    protected void checkAndAddNewLeaflets(List<Leaflet> newLeaflets, long fromId) {
        // A successful batch clears the failure streak, and its size decides whether paging
        // continues.
        failedCount = 0;
        moreRows = isMoreRows(newLeaflets);
        addNewLeaflets(newLeaflets, fromId);
    }

    protected void addNewLeaflets(List<Leaflet> newLeaflets, long fromId) {
        addLeaflets(newLeaflets, fromId);
        // An empty list after adding means the first page came back with nothing.
        if (leaflets.isEmpty()) {
            informAboutNoConnectionOrLeaflets();
        }
        hideLoadingFooter();
        adapter.notifyDataSetChanged();
    }

    protected void markDownloadAsFailed() {
        failedCount++;
        // On the third straight failure paging stops; before that, the load is retried at once.
        if (failedCount >= MAX_FAILED_COUNT) {
            moreRows = false;
            hideLoadingFooter();
            if (leaflets.isEmpty()) {
                informAboutNoConnectionOrLeaflets();
            }
        } else {
            refreshLeaflets();
        }
    }

    protected void informAboutNoConnectionOrLeaflets() {
        if (isAdded()) {
            // With nothing shown, the host gets an empty-state message chosen by connectivity;
            // with leaflets already listed, only a toast appears.
            if (leaflets.isEmpty()) {
                String problemInfo = getString(R.string.no_leaflets_found);
                if (!isOnline()) {
                    problemInfo = getString(R.string.connection_required);
                }
                emptyListListener.onEmptyList(R.drawable.ic_empty_leaflets, problemInfo, getClass());
            } else {
                Toaster.showNoInternetConnectionAvailable(getActivity());
            }
        }
    }

    private boolean isMoreRows(List<Leaflet> newLeaflets) {
        return newLeaflets.size() >= DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL;
    }

    protected void addLeaflets(List<Leaflet> newLeaflets, long fromId) {
        // Each leaflet's read flag is set from the stored marks before it is inserted.
        for (Leaflet leaflet : newLeaflets) {
            if (isReaded(leaflet)) {
                leaflet.setWasReaded(true);
            } else {
                leaflet.setWasReaded(false);
            }
            int lastPosition = getEndOfList(newLeaflets, leaflet, fromId);
            leaflets.add(lastPosition, leaflet);

        }
    }

    protected boolean isReaded(Leaflet leaflet) {
        // The default of -1 makes unread leaflets compare unequal to their own id.
        Long id = getActivity().getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getLong("MYACCOUNT_LEAFLETS" + leaflet.getServId(), -1);
        return leaflet.getServId() == id;
    }

    private int getEndOfList(List<Leaflet> newLeaflets, Leaflet leaflet, long fromId) {
        // A leaflet is inserted at its batch index plus fromId. With fromId 18 and a list of 20,
        // index 0 goes to position 18 and index 5 goes to position 23. Position 23 is past the
        // end, so it is clamped to the current size and appended.
        int idx = (int) (newLeaflets.indexOf(leaflet) + fromId);
        if (idx > leaflets.size()) idx = leaflets.size();
        return idx;
    }

    protected void showLoadingFooter() {
        // The flag and the footer change together, so the footer shows exactly while a load blocks
        // onScroll.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingFooter() {
        loading = false;
        if (loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);
    }
}
