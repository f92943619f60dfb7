/*
 * Lists leaflets already saved on the device, read synchronously from the local tables instead of
 * from the network. getLeaflets gathers the stored leaflets and drops any that are still
 * downloading. It deletes from storage any whose saved page count does not match the expected
 * count, then sorts the rest and adds them as the only page. Tapping a leaflet opens
 * LeafletActivity in offline mode, and a deletion reported back from that screen removes the
 * leaflet from the list in place. An empty result goes through the failure path, and the
 * empty-list listener then receives a no-leaflets message.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.view.Global;
import com.fensator.mobile.tuportal.view.activity.LeafletActivity;
import com.fensator.mobile.tuportal.view.adapter.OfflineLeafletAdapter;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadedLeafletsListFragment extends AbstractLeafletsListFragment {

    /**
     * Request code for the offline viewer; onActivityResult only reacts to results carrying it.
     */
    public static final int CODE_DOWNLOADED_LEAFLET = 10001;


    @Deprecated
    public DownloadedLeafletsListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendDataToAnalytics();
    }

    public static DownloadedLeafletsListFragment create() {
        return new DownloadedLeafletsListFragment();
    }

    @Override
    protected void initAdapter() {
        Logger.debug("initAdapter");
        // Uses the offline adapter over the shared leaflets list from the base class.
        setAdapter(new OfflineLeafletAdapter(getActivity(), leaflets, getFragmentManager()));
    }

    @Override
    protected void openLeafletActivity(Context context, Leaflet leaflet) {
        Intent startActivityIntent = new Intent(getActivity(), LeafletActivity.class);
        startActivityIntent.putExtra("EXTRA_LEAFLET", leaflet);
        // Tells the viewer to read pages from local storage; it answers with is_deleted and
        // leaflet_serv_id.
        startActivityIntent.putExtra("is_offline", true);
        startActivityForResult(startActivityIntent, CODE_DOWNLOADED_LEAFLET);
    }

    @Override
    protected void getLeaflets(int offset) {
        Logger.debug("getLeaflets");
        List<Leaflet> list = new ArrayList<>();
        // The two status queries are concatenated, so the result holds leaflets with either
        // status.
        list.addAll(LeafletTable.getLeafletList(getActivity(), Leaflet.STATUS_DOWNLOADED));
        list.addAll(LeafletTable.getLeafletList(getActivity(), Leaflet.STATUS_BOTH_ABOVE));
        Iterator<Leaflet> iterator = list.iterator();
        // Leaflets currently being downloaded, keyed by server id.
        Map<Long, Leaflet> downloadingList = Global.getInstance().getDownloadingLeaflets();

        while (iterator.hasNext()) {
            Leaflet leaflet = iterator.next();
            // A leaflet still in progress is hidden rather than shown half saved.
            if (downloadingList.containsKey(leaflet.getServId())) {
                iterator.remove();
            } else {
                // Page count check: a leaflet expecting 12 pages with only 9 stored page rows is
                // deleted from disk and dropped from the list.
                int loadedPages = LeafletPageTable.getLeafletPageCount(getActivity(), leaflet.getServId());
                if (loadedPages != leaflet.getPages()) {
                    LeafletUtils.removeDownloadedLeaflet(getActivity().getApplicationContext(), leaflet);
                    iterator.remove();
                }
            }
        }
        Logger.debug("offline", list.size());
        // Nothing left to show goes through the failure path. failedCount is set just before the
        // call so the base class reads that value.
        if (list.size() == 0) {
            super.failedCount = 4;
            markDownloadAsFailed();
        } else {
            // Promoted leaflets come first; within each group, the later start date comes first.
            // For example, start dates 200 and 100 compare to -1, so 200 is placed first.
            Collections.sort(list, new Comparator<Leaflet>() {
                @Override
                public int compare(Leaflet lhs, Leaflet rhs) {
                    if (lhs.isPromoted() && !rhs.isPromoted()) {
                        return -1;
                    } else if (!lhs.isPromoted() && rhs.isPromoted()) {
                        return 1;
                    }else {
                        if (lhs.getStartDate() > rhs.getStartDate()) {
                            return -1;
                        } else {
                            // Equal start dates return 0, and Collections.sort is stable, so ties
                            // keep their database order.
                            return lhs.getStartDate() < rhs.getStartDate() ? 1 : 0;
                        }
                    }
                }
            });
            // The whole list is added in one go at offset 0.
            addNewLeaflets(list, 0);
            // Everything was loaded in one pass, so paging stops and the loading footer is hidden.
            moreRows = false;
            hideLoadingFooter();
        }
    }

    @Override
    protected boolean isOnline() {
        // Returns true unconditionally, since this list is built from local tables and not from a
        // network request.
        return true;
    }

    @Override
    protected void informAboutNoConnectionOrLeaflets() {
        emptyListListener.onEmptyList(R.drawable.ic_empty_leaflets, getString(R.string.no_leaflets_found), getClass());
    }

    @Override
    protected void cancelPendingAsyncTask() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == CODE_DOWNLOADED_LEAFLET) {
            boolean isDeleted = data.getBooleanExtra("is_deleted", false);
            long leafletServerId = data.getLongExtra("leaflet_serv_id", -1);
            // leaflet_serv_id defaults to -1, so a missing id fails the positive check and nothing
            // is removed.
            if (isDeleted && leafletServerId > 0) {
                Iterator<Leaflet> iterator = leaflets.iterator();
                while (iterator.hasNext()) {
                    Leaflet leaflet = iterator.next();
                    // Only the first leaflet with that server id is removed, then the loop stops.
                    if (leaflet.getServId() == leafletServerId) {
                        iterator.remove();
                        break;
                    }
                }
                getAdapter().notifyDataSetChanged();
                // Removing the last leaflet switches to the empty notice at once instead of
                // leaving a blank list.
                if (leaflets.size() == 0) {
                    informAboutNoConnectionOrLeaflets();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refresh(){
        // Rereads the local tables through the same filtering and sorting as the first load.
        getLeaflets(0);
    }

    private void sendDataToAnalytics(){
        TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Lista Gazetek - Offline");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
