/*
 * Shows a paged list of leaflets fetched by GetFlatsAsyncTask, built on the shared leaflet list
 * fragment. getLeaflets starts one task per page and keeps it so cancelPendingAsyncTask can stop
 * it. The listener either hands each result to checkAndAddNewLeaflets or marks the download as
 * failed. The byLocation flag is switched from a dialog and read on every page request; switching
 * it empties the list before refreshLeaflets. The empty-state views are looked up in onCreateView,
 * and the buttons are wired in onViewCreated.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.receiver.NewLeafletsReceiver;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetFlatsAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.fensator.mobile.tuportal.utils.Toaster;
import com.fensator.mobile.tuportal.view.activity.LeafletActivity;
import com.fensator.mobile.tuportal.view.adapter.FlatsAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlatsFragment extends AbstractLeafletsListFragment {
	/**
	 * Passed to every GetFlatsAsyncTask: true after the local option is picked in the localization
	 * dialog, false after the all option.
	 */
	private boolean byLocation=false;
	private TextView localizationButton;
	
	/**
	 * Holds the most recent page request, kept only so cancelPendingAsyncTask can cancel it.
	 */
	private GetFlatsAsyncTask flatsAsyncTask;
	private TextView emptyText;
	/**
	 * Receives the results of every page request started by getLeaflets.
	 */
	private AsyncTaskListener<GetFlatsAsyncTask> requestListener = new AsyncTaskListener<GetFlatsAsyncTask>() {
		@Override
		public void onSuccess(GetFlatsAsyncTask object, JSONObject jsonObject, JSONArray jsonArray) {
			final long from = object.getFrom();
			List<Leaflet> leaflets = object.getObjects();
			// A from of 0 is treated as the first page, so only then are the downloaded leaflets
			// checked against the seen ones. Unlike the newest list, this listener does not clear
			// the list here; the localization handlers clear it before refreshing.
			if (from == 0) {
				NewLeafletsReceiver.checkSeenLeaflets(leaflets, getActivity());
			}
			checkAndAddNewLeaflets(leaflets, from);
		}

		@Override
		public void onFailed(int status, String message) {
			markDownloadAsFailed();
		}
	};

	public static FlatsFragment getInstance() {
		return new FlatsFragment();
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_flats;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendDataToAnalytics();
	}
	
	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Registered with listView so that the image and text show whenever the adapter has no
		// items; emptyText is kept so informAboutNoConnectionOrLeaflets can change its message.
		View emptyView = rootView.findViewById(R.id.empty_view);
		((ImageView) rootView.findViewById(R.id.empty_list_imageView)).setImageResource(R.drawable.ic_empty_leaflets);
		emptyText = (TextView)rootView.findViewById(R.id.empty_list_textView);
		listView.setEmptyView(emptyView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here rather than in onCreateView because setupButtons looks views up through
		// getView(), which returns the root only after onCreateView has returned.
		setupButtons();
	}

	@Override
	protected void initAdapter() {
		setAdapter(new FlatsAdapter(getActivity(), leaflets, getFragmentManager()));
	}

	@Override
	protected void getLeaflets(int startIndex) {
		// Each call replaces the stored task. The page size is the base class constant, and
		// byLocation is read at call time, so a page requested after a switch uses the new mode.
		flatsAsyncTask = new GetFlatsAsyncTask(getActivity(), startIndex, DOWNLOAD_LEAFLET_AMOUNT_PER_SCROLL, byLocation);
		flatsAsyncTask.setListener(requestListener);
		flatsAsyncTask.executeOnExecutor(ReversedAsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setupButtons() {
		getView().findViewById(R.id.button_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				builder.setMessage(R.string.flats_about);
				builder.setNeutralButton(R.string.close , null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		localizationButton = (TextView) getView().findViewById(R.id.button_localization);
		localizationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.layout_choose_localization);
				dialog.findViewById(R.id.button_local).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						localizationButton.setText(R.string.local_discounts);
						// Set before refreshLeaflets so that any page requested from now on uses
						// the new mode; the list is emptied so leaflets of the previous mode are
						// dropped.
						byLocation = true;
						leaflets.clear();
						refreshLeaflets();
					}
				});
				dialog.findViewById(R.id.button_all).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						localizationButton.setText(R.string.all_discounts);
						byLocation = false;
						leaflets.clear();
						refreshLeaflets();
					}
				});
				dialog.show();
			}
		});
	}


	@Override
	protected void openLeafletActivity(Context context, Leaflet leaflet) {
		Intent startActivityIntent = new Intent(context, LeafletActivity.class);
		// The leaflet goes in whole, with its start page as a separate extra; EXTRA_FLAT is true
		// for every leaflet opened from this list.
		startActivityIntent.putExtra("EXTRA_LEAFLET", leaflet);
		startActivityIntent.putExtra("EXTRA_START_PAGE", leaflet.getStartPage());
		startActivityIntent.putExtra("EXTRA_FLAT", true);
		startActivity(startActivityIntent);
	}

	@Override
	protected void cancelPendingAsyncTask() {
		if (flatsAsyncTask != null) {
			// Cancels with interruption and then clears the field, so a second call does nothing.
			flatsAsyncTask.cancel(true);
			flatsAsyncTask = null;
		}
	}

	@Override
	protected void informAboutNoConnectionOrLeaflets() {
		// getString needs an attached fragment, so nothing happens while it is detached.
		if(isAdded()){
			// With an empty list the message goes into the empty view: the connection message when
			// offline, otherwise the no-results one. With items already shown, only a
			// no-connection toast appears.
			if(leaflets.isEmpty()) {
				String noRabatsInfo = getString(R.string.no_rabats_found);
				if (!isOnline()) {
					noRabatsInfo = getString(R.string.connection_required);
				}
				// emptyText stays null until onCreateView has run.
				if (emptyText != null) {
					emptyText.setText(noRabatsInfo);
				}
			}else {
				Toaster.showNoInternetConnectionAvailable(getActivity());
			}
		}
	}

	protected void sendDataToAnalytics() {
		// Called from onCreate, when the fragment is already attached and getActivity() is set;
		// the cast requires the application class to be TropicielOkazjiApp.
		TropicielOkazjiApp application = (TropicielOkazjiApp)getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName(getString(R.string.flat_discount_program));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
