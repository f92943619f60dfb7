/*
 * Shows the leaflets of one shopping center as a paged, refreshable list, reusing the list
 * handling inherited from NewestLeafletsListFragment. The center travels serialized in the
 * arguments bundle built by create and is read back in getBundleArguments. initView shows the
 * center's name and wires a button that swaps this screen for the center's retailer list.
 * getLeaflets starts a background task for one page, and the task reports back through onSuccess
 * or onFailed on this fragment.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletsFromShoppingCenterAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCenterLeafletsFragment extends NewestLeafletsListFragment
    implements AsyncTaskListener<GetLeafletsFromShoppingCenterAsyncTask> {

  protected TextView shoppingCenterNameView;

  protected TextView retailersView;

  private ShoppingCenter shoppingCenter;

  private GetLeafletsFromShoppingCenterAsyncTask getLeafletsFromShoppingCenterAsyncTask;

  public static ShoppingCenterLeafletsFragment create(ShoppingCenter shoppingCenter) {
    Bundle bundle = new Bundle();
    // The same key string is ShoppingCenterRetailersFragment.BUNDLE_SHOPPING_CENTER, and
    // getBundleArguments reads it back here, so all three places must stay equal.
    bundle.putSerializable("TuPortal.shoppingCenter", shoppingCenter);
    ShoppingCenterLeafletsFragment fragment = new ShoppingCenterLeafletsFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected void initView(View inflatedView) {
    shoppingCenterNameView =
        (TextView) inflatedView.findViewById(R.id.shopping_center_name_leaflet);
    // Needs shoppingCenter to be set by getBundleArguments before initView runs, or this throws a
    // NullPointerException.
    shoppingCenterNameView.setText(shoppingCenter.getName());

    retailersView = (TextView) inflatedView.findViewById(R.id.change_shopping_center_view_retailer);
    retailersView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Fragment fragment = ShoppingCenterRetailersFragment.create(shoppingCenter);
        // Popping the current entry before pushing the new one lets the toggle between leaflets
        // and retailers take over this screen's back-stack entry instead of stacking a new entry
        // each time.
        FragmentTransactionManager.getManager(getFragmentManager()).show(R.id.frame_container,
            fragment).popLastFromBackStack().pushOnBackStack().replaceOld().commit();
      }
    });
    super.initView(inflatedView);
  }

  @Override
  public void onRefresh() {
    // A start of 0 makes onSuccess clear the old leaflets before adding the fresh first page.
    getLeaflets(0);
  }

  @Deprecated
  public ShoppingCenterLeafletsFragment() {
  }

  @Override
  protected void getBundleArguments(Bundle bundle) {
    super.getBundleArguments(bundle);
    shoppingCenter = (ShoppingCenter) getArguments().getSerializable("TuPortal.shoppingCenter");
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_shopping_center_leaflets_list;
  }

  @Override
  protected void cancelPendingAsyncTask() {
    if (getLeafletsFromShoppingCenterAsyncTask != null) {
      getLeafletsFromShoppingCenterAsyncTask.cancel(true);
      // Dropping the reference makes a second call a no-op.
      getLeafletsFromShoppingCenterAsyncTask = null;
    }
  }

  @Override
  protected void getLeaflets(int start) {
    // Each request asks for DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL leaflets from offset start, and the
    // center's server id is the task's execute argument.
    boolean isAdult = Utils.isAdultChecked(getActivity());
    getLeafletsFromShoppingCenterAsyncTask = new GetLeafletsFromShoppingCenterAsyncTask(
        getActivity(), start, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL, isAdult, false, "");
    getLeafletsFromShoppingCenterAsyncTask.setListener(this);
    getLeafletsFromShoppingCenterAsyncTask
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shoppingCenter.getServerId());
  }

  @Override
  public void onSuccess(GetLeafletsFromShoppingCenterAsyncTask object, JSONObject jsonObject,
      JSONArray jsonArray) {
    // getFrom is the offset the task was started with. A value of 0 means a reload, so the old
    // items go; later pages are appended at their offset.
    if (object.getFrom() == 0) {
      leaflets.clear();
    }
    checkAndAddNewLeaflets(object.getObjects(), object.getFrom());
    stopRefreshing();
  }

  @Override
  public void onFailed(int statusCode, String errorMessage) {
    markDownloadAsFailed();
  }

  @Override
  public void sendDataToAnalytics() {
    TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
    Tracker mTracker = application.getDefaultTracker();
    // Without the center there is no screen name, so no hit is sent.
    if (shoppingCenter != null) {
      mTracker.setScreenName(shoppingCenter.getName());
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }
}
