/*
 * Shows one leaflet as a swipeable pager of page images under a header bar that hides itself after
 * a delay. onCreate reads the leaflet and options from the intent and restores the page position
 * and any saved page JSON. It then gets the pages from that saved JSON, from the local page table
 * for offline leaflets, or from a background download; a successful load ends in initializePager,
 * which builds the pager and its listeners. Taps either reveal the header or open the shop URL,
 * and a crop mode on the current page saves a cut-out to the shopping cart.
 */
package com.fensator.mobile.tuportal.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletElement;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletPagesAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.repository.database.TradedoublerTable;
import com.fensator.mobile.tuportal.services.SurveysService;
import com.fensator.mobile.tuportal.utils.DateUtils;
import com.fensator.mobile.tuportal.utils.FacebookUtils;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.utils.MyAnimationUtils;
import com.fensator.mobile.tuportal.utils.Toaster;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.JumpToPageAdapter;
import com.fensator.mobile.tuportal.view.adapter.PhotoViewPagerAdapter;
import com.fensator.mobile.tuportal.view.component.JumpToPageView;
import com.fensator.mobile.tuportal.view.component.PhotoViewPager;
import com.velnoza.androidlogger.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ShowToast")
public final class LeafletActivity extends AppCompatActivity implements
														   PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Compared against elapsed milliseconds in openTradedoubler: if the network URL was last
	 * opened 100,000,000 ms ago, that is more than 90,000,000, so it opens again; 50,000,000 ms
	 * ago does not.
	 */
	public static final int TRADEDOUBLER_INTERVAL = 90000000;
	/**
	 * Extra id in bundle
	 */
	public static final String EXTRA_LEAFLET_SERV_ID = "leaflet_serv_id";
	/**
	 * Saved instance - page id
	 */
	public static final String SAVED_INSTANCE_STATE_PAGE_POSITION = "BSI_PAGE_POSITION";
	/**
	 * Saved instance - pages URL list in JSON format
	 */
	public static final String SAVED_INSTANCE_STATE_PAGES_LIST = "BSI_PAGES_LIST";
	/**
	 * Intent extra with leaflet
	 */
	public static final String EXTRA_LEAFLET = "EXTRA_LEAFLET";
	/**
	 * Intent extra with information if leaflet is offline
	 */
	public static final String EXTRA_IS_OFFLINE = "is_offline";
	/**
	 * If leaflet was deleted this extra should be true
	 */
	public static final String EXTRA_IS_DELETED = "is_deleted";
	/**
	 * Intent extra with start page index on leaflet that will be opened
	 */
	public static final String EXTRA_START_PAGE = "EXTRA_START_PAGE";
	/**
	 * Intent extra read in onCreate; when true, startDownloadingPages passes "flat" to the
	 * download task instead of an empty string.
	 */
	public static final String EXTRA_FLAT = "EXTRA_FLAT";
	/**
	 * Delay in milliseconds that delayHide waits before hideMenuBar runs.
	 */
	private static final int UI_FADE_TIME = 1666;
	/**
	 * True if this is offline leaflet
	 */
	private boolean isOffline = false;
	/**
	 * If PhotoViewPager is initialized then it's true
	 */
	private boolean isPagerInitialized = false;
	/**
	 * Retrieved leaflet
	 */
	private Leaflet leaflet;
	/**
	 * Current page position on view pager
	 */
	private int pagePosition;
	/**
	 * View pager object
	 */
	private PhotoViewPager viewPager;
	/**
	 * Handler object that delays UI
	 */
	private Handler handler;
	/**
	 * List of pages shown over the pager; onBackPressed hides it before it finishes the activity.
	 */
	private JumpToPageView jumpToPageView;
	/**
	 * Layout header image view with favorite button
	 */
	private ImageView favoriteHeaderView;
	/**
	 * Layout header image view with download button
	 */
	private ImageView downloadHeaderView;
	/**
	 * Layout header image view with remove button
	 */
	private ImageView removeHeaderView;
	/**
	 * Layout header image view with add to shopping cart button
	 */
	private ImageView cropButton;
	/**
	 * This field has pages array in JSON format.
	 */
	private JSONArray leafletPagesArray;
	/**
	 * Header bar; its visibility decides whether a photo tap shows the UI or opens the shop.
	 */
	private View headerView;
	private TextView expiration;
	private TextView pagesTextView;
	/**
	 * Confirm button for crop mode; it is found only in initializePager, so it stays null until
	 * the pages are loaded.
	 */
	private View cropConfirm;
	private Tracker mTracker;
	/**
	 * Set in onResume and subtracted in onPause to report how long the leaflet was viewed.
	 */
	private long timeOnPage;
	private SurveysService surveyService;
	private FacebookUtils facebookUtils;
	/**
	 * Copied from EXTRA_FLAT in onCreate.
	 */
	private boolean flat = false;
	/**
	 * Ad view that will display advert
	 */
	private AdView mAdView;
	private View.OnClickListener onCropClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleCropperVisibility();
		}
	};
	/**
	 * Receives the page download result; on success it keeps the raw JSON so onSaveInstanceState
	 * can persist it, then builds the pager from the parsed pages.
	 */
	AsyncTaskListener<GetLeafletPagesAsyncTask> getPagesListener = new AsyncTaskListener<GetLeafletPagesAsyncTask>() {

		// Held by the listener for the whole activity, so a failed download is retried at most
		// once per activity instance.
		boolean tryAgain = true;

		@Override
		public void onSuccess(GetLeafletPagesAsyncTask object, JSONObject jsonObject,
							  JSONArray jsonArray) {
			leafletPagesArray = jsonArray;
			setLeafletPages(object.getObjects());
		}

		@Override
		public void onFailed(int status, String message) {
			// Offline failures are never retried; only a failure while the device is online
			// triggers the single retry.
			if (!Utils.isOnline(LeafletActivity.this))
				Toaster.showNoInternetConnectionAvailable(LeafletActivity.this);
			else {
				if (tryAgain) {
					tryAgain = false;
					startDownloadingPages();
				} else {
					Toaster.showNoInternetConnectionAvailable(LeafletActivity.this);
				}
			}
		}
	};
	/**
	 * Posted by delayHide; it hides the header only once the pager exists, so a timeout that fires
	 * while pages are still loading leaves the header visible.
	 */
	private final Runnable hideMenuBar = new Runnable() {
		public void run() {
			if (isPagerInitialized) hideHeader();
		}
	};

	public LeafletActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaflet);

		Intent intent = getIntent();
		// The starting intent must carry a Leaflet under EXTRA_LEAFLET; every later step
		// dereferences it.
		leaflet = (Leaflet) intent.getExtras().get(EXTRA_LEAFLET);
		isOffline = intent.getBooleanExtra(EXTRA_IS_OFFLINE, false);
		pagePosition = intent.getIntExtra(EXTRA_START_PAGE, 0);
		flat = intent.getBooleanExtra(EXTRA_FLAT, false);
		handler = new Handler();

		// Must run before any header setup below, because it finds the header views that those
		// steps use.
		initView();

		LeafletUtils.updateLastLeaflet(this, leaflet);

		TropicielOkazjiApp application = (TropicielOkazjiApp) getApplication();

		mTracker = application.getDefaultTracker();

		Logger.debug(leaflet.getDescription());

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Gazetka")
													.setAction(leaflet.getDescription())
													.build());

		// Must come before the leafletPagesArray check below, so that a recreated activity
		// rebuilds its pages from the saved JSON instead of downloading them again.
		loadSavedInstanceState(savedInstanceState);

		setPageNumberOnHeader();
		expiration.setText(DateUtils.getUntilDate(leaflet));

		favoriteHeaderView.setVisibility(View.VISIBLE);

		if (leaflet.getNetworkId() <= 0) {
			favoriteHeaderView.setVisibility(View.GONE);
		} else {
			// isNetworkExist returns the stored row id, so a positive value means the network is
			// already a favourite and the filled icon is shown.
			if (NetworkTable.isNetworkExist(this, leaflet.getNetworkId()) > 0) {
				favoriteHeaderView.setImageResource(R.drawable.ic_action_favorited);
			} else {
				favoriteHeaderView.setVisibility(View.VISIBLE);
			}
		}

		downloadHeaderView.setVisibility(View.VISIBLE);

		// The leaflet counts as downloaded if it is stored with either of the two status
		// arguments.
		if (LeafletTable.isLeafletExist(this, leaflet, 1)
				|| LeafletTable.isLeafletExist(this, leaflet, 3)) {
			downloadHeaderView.setImageResource(R.drawable.ic_action_downloaded);
		}

		if (isOffline) {
			downloadHeaderView.setVisibility(View.GONE);
			removeHeaderView.setVisibility(View.VISIBLE);
		} else {
			removeHeaderView.setVisibility(View.GONE);
		}

		setOnClickListeners();

		// This is null unless a previous instance saved downloaded page JSON; offline leaflets
		// never set it, so they always reload from the page table.
		if (leafletPagesArray == null) {
			if (!isOffline) {
				startDownloadingPages();
			} else {
				List<LeafletPage> pages = LeafletPageTable.getLeafletPageList(this, leaflet.getServId());
				leaflet.setPageList(pages);

				// A stored page count that differs from the leaflet's declared page count is
				// treated as a broken download: the copy is removed, and the caller is told
				// through EXTRA_IS_DELETED and the server id before the activity finishes.
				if (leaflet.getPages() != pages.size()) {
					Toaster.showShortToast(this,
							"Błednie pobrane strony gazetki! Ściągnij ją na nowo");
					LeafletUtils.removeDownloadedLeaflet(getApplicationContext(), leaflet);

					Intent data = getIntent();
					data.putExtra(EXTRA_IS_DELETED, true);
					data.putExtra(EXTRA_LEAFLET_SERV_ID, leaflet.getServId());
					setResult(RESULT_OK, data);
					finish();
				} else {
					initializePager();
				}
			}
		} else {
			List<LeafletPage> pages = new LinkedList<LeafletPage>();

			// Saved JSON is parsed with the same large-screen preference that LeafletPage uses for
			// its image choice; pages that fail to parse are skipped.
			boolean large = getSharedPreferences("fensator.tuportal.SETTINGS",
					Context.MODE_PRIVATE).getBoolean("large_screen", false);

			for (int i = 0; i < leafletPagesArray.length(); i++) {
				try {
					pages.add(
							new LeafletPage(leafletPagesArray.getJSONObject(i), large));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			setLeafletPages(pages);
		}

		facebookUtils = new FacebookUtils(this);
		facebookUtils.init();
		surveyService = new SurveysService(this);
		surveyService.prepareSurveyIfNeeded(leaflet);

		// Posting to a handler defers the browser launch until after onCreate has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				openTradedoubler();
			}
		});

		//Find banner view
		mAdView = (AdView) findViewById(R.id.adView);
		//Prepare and load request
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				getResources().getString(R.string.test_device_id))
													 .addTestDevice(
															 getResources().getString(
																	 R.string.test_device_id_2))
													 .build();
		// The request registers two test device ids taken from string resources.
		mAdView.loadAd(adRequest);
	}

	/**
	 * Opens the leaflet's network URL in a browser at most once per TRADEDOUBLER_INTERVAL per
	 * network id, recording the time before it launches.
	 */
	private void openTradedoubler() {
		String networkUrl = leaflet.getNetworkUrl();
		// Values of the form text;number;number are skipped; for example "shop;52.1;21.0" matches
		// the pattern and opens nothing.
		if (!TextUtils.isEmpty(networkUrl) && !networkUrl.matches(".+;-?\\d{1,2}.\\d+;-?\\d{1,2}.\\d+")) {
			if (!networkUrl.startsWith("http://") && !networkUrl.startsWith("https://")) {
				networkUrl = "http://" + networkUrl;
			}
			long lastOpenedTime = TradedoublerTable.getLastOpened(this, leaflet.getNetworkId());
			if ((System.currentTimeMillis() - lastOpenedTime) > TRADEDOUBLER_INTERVAL) {
				TradedoublerTable.insertOrUpdate(this, leaflet.getNetworkId(), System.currentTimeMillis());
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(networkUrl));
				startActivity(browserIntent);
			}
		}
	}

	/**
	 * First tap on a page with the header hidden only shows the header; a tap while it is visible
	 * opens the shop URL.
	 */
	@Override
	public void onPhotoTap(View view, float x, float y) {
		if (headerView.getVisibility() != View.VISIBLE) {
			showUi();
		} else {
			onGoToShopClick();
		}
	}


	/**
	 * Builds the pager from leaflet.getPageList(), so the page list must be set before this runs;
	 * it also wires the jump list, page changes and crop controls.
	 */
	private void initializePager() {
		PhotoViewPagerAdapter viewPagerAdapter = new PhotoViewPagerAdapter(
				leaflet.getPageList(), LeafletActivity.this);

		viewPager = (PhotoViewPager) findViewById(R.id.image_view_page_adapter);
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAlwaysDrawnWithCacheEnabled(false);
		viewPager.setAdapter(viewPagerAdapter);
		// Restores the start page from the intent or from saved state.
		viewPager.setCurrentItem(pagePosition);
		setPageNumberOnHeader();

		jumpToPageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				jumpToPageView.hide();
				viewPager.setCurrentItem(position, true);
			}
		});

		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug("View pager set on click listener clicked");
				onGoToShopClick();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps pagePosition in step with the pager; the header text, cropping and the
				// shop URL all read it. User tracking gets the one-based page number.
				pagePosition = viewPager.getCurrentItem();
				UsersUtils.getInstance(LeafletActivity.this).nextPage(pagePosition + 1);
				setPageNumberOnHeader();

				if (!Utils.isOnline(LeafletActivity.this) && !isOffline) {
					Toaster.showNoInternetConnectionAvailable(LeafletActivity.this);
				}

				isPagerInitialized = true;
			}


			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		cropConfirm = findViewById(R.id.imageview_confirm);
		cropConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page views are tagged with their position, so this finds the CropImageView of
				// the page currently shown.
				CropImageView cropImage = (CropImageView) viewPager.findViewWithTag(pagePosition);
				View cropOverlay = cropImage.findViewById(R.id.CropOverlayView);

				Bitmap tmp = null;
				try {
					tmp = cropImage.getCroppedImage();
				}
				catch (IllegalArgumentException | NullPointerException e) {
					e.printStackTrace();
				}

				// When cropping yields no bitmap, for example after an exception above, crop mode
				// stays open so the user can try again.
				if (tmp != null) {
					addLeafletToShoppingcart(tmp);
					toggleCropperVisibility();
					cropOverlay.setVisibility(View.GONE);
					cropConfirm.setVisibility(View.GONE);
					cropButton.setImageResource(R.drawable.ic_action_cut);
					viewPager.setLocked(false);
					cropImage.getImageView().setZoomable2(true);
				}
			}
		});

		cropButton = (ImageView) findViewById(R.id.imageview_crop);
		cropButton.setOnClickListener(onCropClickListener);

		isPagerInitialized = true;
	}

	/**
	 * Reports whether the crop overlay of the current page is on screen; onBackPressed uses it to
	 * close crop mode first.
	 */
	private boolean isCropperVisible() {
		CropImageView cropImage = (CropImageView) viewPager.findViewWithTag(pagePosition);
		View cropOverlay = cropImage.findViewById(R.id.CropOverlayView);

		return cropOverlay != null && cropOverlay.isShown();
	}

	/**
	 * Switches crop mode on the current page: entering it locks pager swiping and disables zoom so
	 * drags move the crop frame, and leaving it restores both and the cut icon.
	 */
	private void toggleCropperVisibility() {
		CropImageView cropImage = (CropImageView) viewPager.findViewWithTag(pagePosition);
		View cropOverlay = cropImage.findViewById(R.id.CropOverlayView);
		if (cropOverlay.isShown()) {
			cropOverlay.setVisibility(View.GONE);
			cropConfirm.setVisibility(View.GONE);
			cropButton.setImageResource(R.drawable.ic_action_cut);
			viewPager.setLocked(false);
			cropImage.getImageView().setZoomable2(true);
		} else {
			viewPager.setLocked(true);
			cropOverlay.setVisibility(View.VISIBLE);
			cropConfirm.setVisibility(View.VISIBLE);
			cropButton.setImageResource(R.drawable.ic_clear_white);
			cropImage.getImageView().setZoomable2(false);
		}
	}

	private void setOnClickListeners() {
		pagesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onJumpToPage(null);
			}
		});

		favoriteHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The returned id is 0 when the network is not a favourite; otherwise it is the
				// row id that the delete uses, so each click toggles the state and reports 1 or 0
				// to user tracking.
				long id = NetworkTable.isNetworkExist(LeafletActivity.this, leaflet.getNetworkId());
				if (id == 0) {
					favoriteHeaderView.setImageResource(R.drawable.ic_action_favorited);
					LeafletUtils.addLeafletToFavorite(LeafletActivity.this, leaflet);
					UsersUtils.getInstance(LeafletActivity.this)
							  .nextEventWithRetailer(leaflet.getNetworkId(),
							  		UsersUtils.ActionCodes.FAVORITE, "1");

				} else {
					NetworkTable.deleteNetwork(LeafletActivity.this, id);
					favoriteHeaderView.setImageResource(R.drawable.ic_action_favorite);
					UsersUtils.getInstance(LeafletActivity.this)
							  .nextEventWithRetailer(leaflet.getNetworkId(),
							  		UsersUtils.ActionCodes.FAVORITE, "0");
				}
			}
		});

		downloadHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restarts the hide timer so the header stays up after the click.
				delayHide();
				LeafletUtils.downloadLeaflet(getApplicationContext(), leaflet);

				if (downloadHeaderView != null) {
					downloadHeaderView.setImageResource(R.drawable.ic_action_downloaded);
				}
			}
		});

		removeHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delayHide();

				LeafletUtils.removeDownloadedLeaflet(getApplicationContext(), leaflet);

				Toaster.showShortToast(LeafletActivity.this,
						getString(R.string.deleted_leaflet));

				// Returns the deletion to the caller, in the same way as the broken-download path
				// in onCreate.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_IS_DELETED, true);
				intent.putExtra(EXTRA_LEAFLET_SERV_ID, leaflet.getServId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delayHide();
			}
		});

	}

	/**
	 * Animates the header away only when it is visible, so repeated timer firings do nothing.
	 */
	public void hideHeader() {
		if (headerView.getVisibility() == View.VISIBLE) {
			MyAnimationUtils.moveHeader(true, true, headerView);
		}
	}

	/**
	 * Runs on the thread-pool executor; results arrive through getPagesListener, which may call
	 * this again once on failure.
	 */
	private void startDownloadingPages() {
		GetLeafletPagesAsyncTask getLeafletPagesAsyncTask = new GetLeafletPagesAsyncTask(this,
				leaflet);
		getLeafletPagesAsyncTask.setListener(getPagesListener);
		getLeafletPagesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				flat ? "flat" : "");
	}

	/**
	 * Sorts pages by ascending page order, for example orders 3, 1, 2 become 1, 2, 3, then stores
	 * them on the leaflet and builds the pager.
	 */
	private void setLeafletPages(List<LeafletPage> list) {
		Collections.sort(list, new Comparator<LeafletPage>() {
			@Override
			public int compare(LeafletPage lhs, LeafletPage rhs) {
				return lhs.getPageOrder() > rhs.getPageOrder() ? 1 :
						(lhs.getPageOrder() < rhs.getPageOrder() ? -1 : 0);
			}
		});

		leaflet.setPageList(list);
		initializePager();
	}

	@Override
	protected void onDestroy() {
		UsersUtils.getInstance(this).nextDestroy();
		// Drops a pending hide so it cannot touch the header after the activity is destroyed.
		handler.removeCallbacks(hideMenuBar);
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();

		if (viewPager != null) {
			viewPager.removeAllViews();
		}

		System.gc();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_INSTANCE_STATE_PAGE_POSITION, pagePosition);
		// The page position is always saved, but page JSON only exists for downloaded leaflets;
		// offline ones reload from the database.
		if (leafletPagesArray != null) {
			outState.putString(SAVED_INSTANCE_STATE_PAGES_LIST, leafletPagesArray.toString());
		}
	}

	/**
	 * Shows the header if it is hidden and restarts the countdown to hide it again.
	 */
	public void showUi() {
		if (headerView.getVisibility() != View.VISIBLE) {
			MyAnimationUtils.moveHeader(false, true, headerView);
		}

		delayHide();
	}

	private void delayHide() {
		// Removing first keeps only one pending hide, so each call resets the full delay instead
		// of adding another timer.
		handler.removeCallbacks(hideMenuBar);
		handler.postDelayed(hideMenuBar, UI_FADE_TIME);
	}

	private void initView() {
		//Header/menuBar
		headerView = findViewById(R.id.imageview_menu);
		// Called before the pager exists; the first hide is then skipped by hideMenuBar, and the
		// header stays until the user interacts.
		showUi();

		jumpToPageView = (JumpToPageView) findViewById(R.id.jumpToPage);

		favoriteHeaderView = (ImageView) findViewById(R.id.imageview_menu_favorite);
		downloadHeaderView = (ImageView) findViewById(R.id.imageview_menu_download);
		removeHeaderView = (ImageView) findViewById(R.id.imageview_menu_remove);
		pagesTextView = (TextView) findViewById(R.id.imageview_menu_pages);
		expiration = (TextView) findViewById(R.id.imageview_menu_expiration);
	}

	public void onMenuBack(View v) {
		onBackPressed();
	}

	/**
	 * Handled in order: with no pager yet it finishes, otherwise an open crop overlay is closed,
	 * then an open jump list is hidden, and only then does the activity finish.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager == null || jumpToPageView == null)
			finish();
		else if (isCropperVisible()) {
			toggleCropperVisibility();
		} else if (jumpToPageView.isShown()) {
			jumpToPageView.hide();
		} else if (!jumpToPageView.isShown()) {
			finish();
		}
		// The survey is offered only when back closes the leaflet.
		if (isFinishing() && surveyService.isSurveyAvailable())
			surveyService.startSurveyActivity();
	}

	/**
	 * pagePosition is zero-based and the total comes from the leaflet's declared count, so
	 * position 0 of 12 pages reads "Strona 1/12".
	 */
	private void setPageNumberOnHeader() {
		pagesTextView
				.setText(String
						.format("Strona %d/%d", pagePosition + 1, leaflet.getPages()));
	}

	/**
	 * Does nothing on a fresh start; on recreation it restores the position and, if present, the
	 * page JSON, ignoring JSON that fails to parse.
	 */
	private void loadSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			pagePosition = savedInstanceState.getInt(SAVED_INSTANCE_STATE_PAGE_POSITION);

			String leafletPagesString = savedInstanceState
					.getString(SAVED_INSTANCE_STATE_PAGES_LIST);

			if (leafletPagesString != null) {
				try {
					leafletPagesArray = new JSONArray(leafletPagesString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * A non-empty URL on the current page overrides the leaflet URL; a position outside the page
	 * list falls back to the leaflet URL, and an empty result opens nothing.
	 */
	public void onGoToShopClick() {

		UsersUtils.getInstance(this).nextEvent(UsersUtils.ActionCodes.SHOP_ENTERED, "");

		String url = leaflet.getUrl();

		//retrieving leaflet page url
		List<LeafletPage> pageList = leaflet.getPageList();
		if (pageList != null && pagePosition >= 0 && pagePosition < pageList.size()) {
			LeafletPage page = pageList.get(pagePosition);
			if (!TextUtils.isEmpty(page.getUrl())) {
				url = page.getUrl();
			}
		}

		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			Uri uri = Uri.parse(url);

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Facebook helper before the default handling.
		facebookUtils.fireResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void addLeafletToShoppingcart(Bitmap bitmap) {
		// Each cut-out gets a random file name; the cart item stores only that name, and the image
		// is written under the shopping cart items folder.
		String imgUrl = Utils.randomName() + ".jpg";

		LeafletElement leafletElement = new LeafletElement();
		leafletElement.setLeafletId(leaflet.getServId());
		leafletElement.setImageUrl(imgUrl);

		Utils.saveImageToSdAsync(this, bitmap,
				"/images/shopping_cart_items/" + leafletElement.getImageUrl(), Utils.IMAGE_JPG);

		LeafletUtils.addShoppingCartItemToDatabase(this, leaflet, leafletElement);

		UsersUtils.getInstance(this).nextEvent(UsersUtils.ActionCodes.CUT_FRAGMENT, "");
	}

	/**
	 * The view argument is unused and may be null; nothing is shown until pages are loaded.
	 */
	public void onJumpToPage(@Nullable View view) {
		List<LeafletPage> pageList = leaflet.getPageList();

		if(pageList != null) {
			jumpToPageView.setAdapter(new JumpToPageAdapter(pageList));
			jumpToPageView.show();
		}
	}

	@Override
	protected void onPause() {
		UsersUtils.getInstance(this).nextPause();

		if (mAdView != null) {
			mAdView.pause();
		}

		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.app_id));
		// Sends the time since the last onResume as the viewing time for this leaflet.
		mTracker.send(new HitBuilders.TimingBuilder().setCategory("Gazetka")
													 .setValue(System.currentTimeMillis() -
															 timeOnPage)
													 .setVariable(leaflet
															 .getDescription())
													 .setLabel("czas przeglądania")
													 .build());
	}

	@Override
	protected void onResume() {
		UsersUtils.getInstance(this).nextResume();
		if (mAdView != null) {
			mAdView.resume();
		}

		super.onResume();
		// Restarts the viewing timer each time the activity returns to the foreground.
		timeOnPage = System.currentTimeMillis();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
		mTracker.setScreenName("Podgląd Gazetki");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
