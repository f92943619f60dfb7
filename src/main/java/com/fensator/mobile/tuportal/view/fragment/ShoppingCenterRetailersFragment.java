/*
 * Lists the retailers of one shopping center together with their leaflet counts, building on
 * RetailersFragment. The center comes from the arguments bundle and is read in onCreateView before
 * the parent's view creation runs. A header button swaps this screen for the center's leaflet
 * list. Tapping a retailer with no leaflets shows an info dialog instead of the parent's handling.
 * getRetailers cancels any running request before it starts a new one for the center.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetShoppingCenterRetailersWithLeafletsCountAsyncTask;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;

public class ShoppingCenterRetailersFragment extends RetailersFragment {

  /**
   * Shared with ShoppingCenterLeafletsFragment, which writes and reads the same key string.
   */
  public static final String BUNDLE_SHOPPING_CENTER = "TuPortal.shoppingCenter";

  protected TextView shoppingCenterNameView;

  protected TextView leafletView;

  private ShoppingCenter shoppingCenter;

  private GetShoppingCenterRetailersWithLeafletsCountAsyncTask getRetailersAsyncTask;

  @Deprecated
  public ShoppingCenterRetailersFragment() {
  }

  public static ShoppingCenterRetailersFragment create(ShoppingCenter shoppingCenter) {
    ShoppingCenterRetailersFragment fragment = new ShoppingCenterRetailersFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(BUNDLE_SHOPPING_CENTER, shoppingCenter);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected void cancelPendingTask() {
    if (getRetailersAsyncTask != null) {
      // The reference is kept after cancelling. Cancelling a task that has already finished has no
      // effect.
      getRetailersAsyncTask.cancel(true);
    }
  }

  @Override
  protected void initView(View inflatedView) {
    shoppingCenterNameView =
        (TextView) inflatedView.findViewById(R.id.shopping_center_name_leaflet);
    leafletView = (TextView) inflatedView.findViewById(R.id.change_shopping_center_view_leaflet);

    shoppingCenterNameView.setText(shoppingCenter.getName());
    leafletView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Fragment fragment = ShoppingCenterLeafletsFragment.create(shoppingCenter);
        // Mirrors the leaflets screen: pop this entry and push the other one, so switching back
        // and forth does not grow the back stack.
        FragmentTransactionManager.getManager(getFragmentManager()).show(R.id.frame_container,
            fragment).popLastFromBackStack().pushOnBackStack().replaceOld().commit();
      }
    });
    super.initView(inflatedView);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // adapter comes from RetailersFragment. A count of 0 or below, negative included, takes the
    // dialog branch.
    Retailers network = (Retailers) adapter.getItem(position);

    // Retailers without leaflets only show an info dialog
    if (network.getCount() <= 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(getString(R.string.dialog_no_leaflets))
        .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int id) {
            dialogInterface.dismiss();
          }
        });
      // The dialog can be closed with OK, the back button or a tap outside it, and nothing else
      // happens.
      builder.setCancelable(true);
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
    } else {
      // Retailers that have leaflets get the parent's normal click handling.
      super.onItemClick(adapterView, view, position, id);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_shopping_center_retailers;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Reads the center first, so anything the parent does while creating the view already sees it.
    getBundleArguments(getArguments());
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  private void getBundleArguments(Bundle arguments) {
    // Requires arguments from create. With the deprecated no-argument constructor and no
    // arguments, getArguments returns null and this throws.
    shoppingCenter = (ShoppingCenter) arguments.getSerializable(BUNDLE_SHOPPING_CENTER);
  }

  @Override
  protected void getRetailers() {
    // adult comes from RetailersFragment. This fragment is passed as the task's listener. An
    // earlier request still running is cancelled, so only the latest one calls back.
    cancelPendingTask();
    getRetailersAsyncTask =
        new GetShoppingCenterRetailersWithLeafletsCountAsyncTask(getActivity(), this,
            shoppingCenter.getServerId(), adult);
    getRetailersAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void sendDataToAnalytics() {
    TropicielOkazjiApp application = (TropicielOkazjiApp) getActivity().getApplication();
    Tracker mTracker = application.getDefaultTracker();
    // Relies on shoppingCenter having been read in onCreateView.
    mTracker.setScreenName(shoppingCenter.getName());
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
