/*
 * Hosts the app's single screen: a navigation drawer with three sections, a toolbar search box and
 * a frame where leaflet, retailer, shopping-centre, settings and other fragments are swapped in.
 * onCreate restores cached image base URLs, then starts background tasks for config values,
 * keywords and drawer categories. It also prunes the leaflet image folder, arms alarms and picks a
 * start fragment from the launch intent, the saved state or the stored welcome-screen preference.
 * Drawer clicks, menu items, search input and back presses all go through displayView or
 * FragmentTransactionManager, while lastDrawerSection and lastDrawerItem track what is on screen.
 * Location comes from a manual place dialog or a one-shot network fix, and saveLocation persists
 * it through LocationHelper before reloading categories and the visible screen.
 */
package com.fensator.mobile.tuportal.view.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.DrawerItem;
import com.fensator.mobile.tuportal.model.DrawerSection;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.model.Place;
import com.fensator.mobile.tuportal.receiver.BootReceiver;
import com.fensator.mobile.tuportal.receiver.NearShoppingCenterReceiver;
import com.fensator.mobile.tuportal.receiver.NewLeafletsReceiver;
import com.fensator.mobile.tuportal.receiver.UsersUtilsReceiver;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetConfigParameterAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetKeywordsAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLocationAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetShoppingCentersAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.UploadLocationAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.DrawerItemTable;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.LocationUtils;
import com.fensator.mobile.tuportal.utils.Toaster;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.KeywordsAutoCompleteAdapter;
import com.fensator.mobile.tuportal.view.adapter.NavDrawerListAdapter;
import com.fensator.mobile.tuportal.view.dialog.ManualLocationDialog;
import com.fensator.mobile.tuportal.view.fragment.AboutFragment;
import com.fensator.mobile.tuportal.view.fragment.CategoryLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.CustomerCardsFragment;
import com.fensator.mobile.tuportal.view.fragment.DownloadedLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.EmptyListFragment;
import com.fensator.mobile.tuportal.view.fragment.FavoriteLeafletsFragment;
import com.fensator.mobile.tuportal.view.fragment.NewestLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.RetailerLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.RetailersFragment;
import com.fensator.mobile.tuportal.view.fragment.SearchLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.SettingsFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCartFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterLeafletsFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterRetailersFragment;
import com.fensator.mobile.tuportal.view.fragment.TermsFragment;
import com.fensator.mobile.tuportal.view.fragment.listener.EmptyListListener;
import com.fensator.mobile.tuportal.view.utils.FragmentTransactionManager;
import com.velnoza.androidlogger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements EmptyListListener {

	/**
	 * onBackPressed compares this with differences of System.currentTimeMillis, so a second back
	 * press must come within 1800 ms of the first to exit.
	 */
	private static final int EXIT_TIMEOUT = 30 * 60;
	public static final int FRAGMENT_CONTAINER = R.id.frame_container;

	private static final String SAVED_SECTION = "saved_section";

	private static final String SAVED_ITEM = "saved_item";

	/**
	 * These are item positions inside one drawer section, not global ids. The same number means
	 * different items in different sections: 2 is retailers in MAIN_MENU but about in PREFERENCES.
	 * displayView therefore always checks them together with the section.
	 */
	public static final int DEVICE_LOCALIZATION = 6;
	public static final int DRAWER_SHOPPING_CART = 5;
	public static final int DRAWER_FAVOURITE_LEAFLETS = 4;
	public static final int DRAWER_RATE = 3;
	public static final int DRAWER_SHOPPING_CENTERS = 3;
	public static final int DRAWER_ABOUT = 2;
	public static final int DRAWER_FLATS = 2;
	public static final int DRAWER_RETAILERS = 2;
	public static final int DRAWER_TERMS = 1;
	public static final int DRAWER_CARDS = 1;
	public static final int DRAWER_SETTINGS = 0;
	public static final int DRAWER_NEW_LEAFLETS = 0;

	private ArrayList<DrawerSection> drawerSections;

	private DrawerLayout drawerLayout;
	private ExpandableListView drawerList;
	private NavDrawerListAdapter drawerAdapter;
	private ActionBarDrawerToggle drawerToggle;

	private View searchView;
	private AutoCompleteTextView searchAutoCompleteTextView;
	private ImageView searchSubmitView;
	/**
	 * Cleared in onSaveInstanceState so that displayView stops clearing the fragment back stack
	 * once state has been saved.
	 */
	private boolean isViewActive;
	private KeywordsAutoCompleteAdapter keywordsAutoCompleteAdapter;
	/**
	 * Time of the first back press in the double-press exit check; -1 until a press has been
	 * recorded.
	 */
	private long lastTimeBackPressed = -1;

	/**
	 * Section and position most recently passed to displayView. They are saved across recreation
	 * and let onBackPressed tell whether a main-menu screen is showing. A start through the
	 * gallery extra leaves them at -1 and null.
	 */
	private int lastDrawerItem = -1;
	private DrawerSection lastDrawerSection;
	private SharedPreferences sharedPref;
	/**
	 * Kept so that a new category request can cancel the previous one, leaving only the latest
	 * result to refresh the drawer.
	 */
	private GetShoppingCentersAsyncTask getCategoriesTask;
	private Location lastLocation = null;
	private LocationManager locationManager;
	/**
	 * True from the start of an automatic location search until the first live fix arrives.
	 * LastLocationRunnable applies the cached fix only while it is still true.
	 */
	private boolean isSearchingLocation = false;
	/**
	 * Controls whether the search menu item is visible. Each displayView resets it, only new
	 * leaflets, retailers and favourites turn it back on, and invalidateMenuButtons applies it to
	 * the menu item.
	 */
	private boolean showSearchOnMenu;
	private MenuItem searchItem;
	public static final String LOCATION_SOURCE = "fensator.tuportal.LOCATION_SOURCE";

	public static final int LOCATION_NOT_FOUND = -1;
	private GetLocationAsyncTask getLocationAsyncTask;
	private static final int ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

	/**
	 * Enter or D-pad centre on key down submits the search at once. Other keys are passed through,
	 * so normal typing still reaches the text field.
	 */
	View.OnKeyListener onSearchSubmitKeyClick = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						showSearchResult();
						return true;
					default:
						break;
				}
			}
			return false;
		}
	};
	private View.OnClickListener onSearchSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSearchResult();
		}
	};
	private Handler searchHandler = new Handler();
	/**
	 * Debounces typing: each edit cancels the pending search. A new search is queued 1500 ms later
	 * only when the text has at least 3 characters, or has just been cleared after reaching 3.
	 * Typing 'ab' queues nothing, 'abc' queues a search, and deleting back to empty queues one
	 * that restores the newest leaflets list.
	 */
	private TextWatcher searchTextChangeListener = new TextWatcher() {
		// Remembers that a search ran for 3 or more characters, so clearing the box triggers one
		// reset rather than one per empty edit.
		private boolean wasMoreThenLimit;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			searchHandler.removeCallbacks(searchRunnable);
			// Reacts only while the search bar is open. showSearch(false) also detaches this
			// watcher before it clears the text.
			if (searchView.getVisibility() == View.VISIBLE) {
				if (s.length() >= 3) {
					wasMoreThenLimit = true;
					searchHandler.postDelayed(searchRunnable, 1500);
				} else if (s.length() == 0) {
					if(wasMoreThenLimit)
						searchHandler.postDelayed(searchRunnable, 1500);
					wasMoreThenLimit = false;
				}
			}
		}
	};
	/**
	 * Runs on the main thread through searchHandler. It logs the query with UsersUtils and swaps
	 * the content frame to search results, or back to the newest leaflets when the query is empty.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			String token = searchAutoCompleteTextView.getText().toString();
			UsersUtils.getInstance(MainActivity.this).nextSearch(token);
			if (TextUtils.isEmpty(token)) {
				FragmentTransactionManager.getManager(getFragmentManager())
						.show(R.id.frame_container, NewestLeafletsListFragment.create())
						.replaceOld().commit();
			} else {
				FragmentTransactionManager.getManager(getFragmentManager())
						.show(R.id.frame_container, SearchLeafletsListFragment.create(token))
						.replaceOld().commit();
			}

		}
	};
	private AdapterView.OnItemClickListener searchClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showSearchResult();
		}
	};
	private String inputText;
	/**
	 * Receives the answers to all four config requests started by readConfigParameters. The
	 * response's id field tells which image base URL arrived, so the order in which they complete
	 * does not matter.
	 */
	AsyncTaskListener<String> configAsyncTaskListener = new AsyncTaskListener<String>() {
		@Override
		public void onSuccess(String object, JSONObject jsonObject, JSONArray array) {
			String id = JSONParser.getString(jsonObject, "id");
			// Forces a trailing slash so that file names can be appended directly; a value ending
			// in images becomes images/.
			if (!object.endsWith("/")) object += "/";
			// Each URL updates the live RestMetaData field and is also cached under the same key
			// that readConfigParameters reads on the next start. Unknown ids are ignored.
			if ("category_image_url_mobile".equals(id)) {
				RestMetaData.REST_IMAGES_CATEGORY_URL = object;
				sharedPref.edit().putString("category_image_url_mobile", object).apply();
			} else if ("lealfet_image_url_mobile".equals(id)) {
				RestMetaData.REST_IMAGES_PAGE_URL = object;
				sharedPref.edit().putString("lealfet_image_url_mobile", object).apply();
			} else if ("network_image_url_mobile".equals(id)) {
				RestMetaData.REST_IMAGES_NETWORK_URL = object;
				sharedPref.edit().putString("network_image_url_mobile", object).apply();
			} else if ("ad_image_url_mobile".equals(id)) {
				RestMetaData.REST_IMAGES_AD = object;
				sharedPref.edit().putString("ad_image_url_mobile", object).apply();
			}
		}

		@Override
		public void onFailed(int status, String message) {

		}
	};

	/**
	 * Loads drawer categories for the current location. A failure is only logged, and the drawer
	 * keeps its previous items.
	 */
	private AsyncTaskListener<List<DrawerItem>> getCategoriesTaskListener = new AsyncTaskListener<List<DrawerItem>>() {
		@Override
		public void onSuccess(List<DrawerItem> object, JSONObject jsonObject, JSONArray array) {
			refreshCategories(object);
		}

		@Override
		public void onFailed(int status, String message) {
			Logger.warning(status, message);
		}

		// Group 1 is CATEGORIES because initMenuDrawerView adds the sections in the order main
		// menu, categories, preferences. The database table is replaced with the full list before
		// filtering, so the stored table keeps items that the drawer hides.
		private void refreshCategories(List<DrawerItem> object) {
			drawerAdapter.getGroup(1).removeCategories();
			DrawerItemTable.clearDrawerItemTable(MainActivity.this);
			DrawerItemTable.insertDrawerItemList(MainActivity.this, object);
			for (Iterator<DrawerItem> iterator = object.iterator(); iterator.hasNext(); ) {
				DrawerItem drawerItem = iterator.next();
				// Drops items whose count is zero or negative, except -1, which stays. For counts
				// 5, 0 and -1, the items with 5 and -1 are kept. Removal goes through the iterator
				// to avoid a ConcurrentModificationException.
				if (drawerItem.getCount() != -1 && drawerItem.getCount() <= 0) {
					iterator.remove();
				}
			}
			drawerAdapter.getGroup(1).addItems(object);
			drawerAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * One-shot listener for automatic location. The first fix ends the search and replaces
	 * lastLocation only if LocationUtils judges it better; then the listener unregisters itself.
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			// Cleared before anything else, so a LastLocationRunnable that is still pending does
			// not overwrite this live fix with the cached one.
			isSearchingLocation = false;
			if (LocationUtils.isBetterLocation(location, lastLocation)) {
				setLocation(location);
			}
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		}
	};

	/**
	 * The order of these calls matters. sharedPref must be assigned before checkDisplaySize,
	 * readConfigParameters, createFilesDirectories and showStartFragment read it. initView must
	 * run before the drawer and search setup use its views, and drawerToggle must exist before
	 * showStartFragment and onPostCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before sharedPref is assigned, which is why transformOldRadius opens the
		// preferences itself.
		transformOldRadius();
		isViewActive = true;

		initView();
		keywordsAutoCompleteAdapter = new KeywordsAutoCompleteAdapter(this);
		sharedPref = getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE);

		LeafletUtils.removeCorruptedLeaflets(getApplicationContext());
		checkDisplaySize();
		readLastLocation();
		readConfigParameters();

		createFilesDirectories();
		initMenuDrawerView();
		initToolbar();
		getKeywords();

		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				R.string.empty, R.string.empty
		) {
			// Hides the soft keyboard when the drawer opens, so the keyboard does not cover the
			// menu.
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				hideKeyboard(MainActivity.this, MainActivity.this.getCurrentFocus());
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		showStartFragment(savedInstanceState);
		enableAlarmReciver();
		showRateDialog();
	}

	// Radius values below 10 are indexes into RADIUS_VALUES and get converted to the actual radius
	private void transformOldRadius() {
		SharedPreferences sharedPref = getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE);
		int oldRadius = sharedPref.getInt("fensator.tuportal.SETTINGS_RADIUS", 50);
		// The default of 50 is already a radius and is left alone. A stored 3 is replaced by
		// RADIUS_VALUES[3].
		if (oldRadius < 10) {
			sharedPref.edit().putInt("fensator.tuportal.SETTINGS_RADIUS", SettingsFragment.RADIUS_VALUES[oldRadius]).apply();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AppEventsLogger activation here and deactivation in onPause bracket each period in the
		// foreground, keyed by the app id string.
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.app_id));
	}

	@Override
	protected void onDestroy() {
		// A location search still waiting for its fix ends with the activity.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * Starts a background keyword fetch for the saved latitude, longitude, radius and
	 * adult-content setting. No listener is attached here.
	 */
	private void getKeywords() {
		boolean isAdult = Utils.isAdultChecked(this);
		GetKeywordsAsyncTask keywordsAsyncTask = new GetKeywordsAsyncTask(this,
				LocationHelper.getInstance().getLatitude(),
				LocationHelper.getInstance().getLongitude(),
				LocationHelper.getInstance().getRadius(),
				isAdult);
		keywordsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Counts launches in a separate preference file. Launches 1 to 4 store the new count, and the
	 * fifth shows a dialog that cannot be cancelled. Its buttons either reset the count to 0 (rate
	 * now, remind later) or turn the prompt off for good. While the dialog is up, the stored count
	 * stays at 4.
	 */
	private void showRateDialog() {
		final SharedPreferences preferences = getSharedPreferences("ratePreferences", Context.MODE_PRIVATE);
		final boolean isEnabled = preferences.getBoolean("enabled", true);
		int openCount = preferences.getInt("open_count", 0) + 1;

		if (isEnabled) {
			if (openCount == 5) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.rate_app_title)
						.setMessage(R.string.rate_app_prompt)
						.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								preferences.edit().putInt("open_count", 0).apply();
								rateApp();
							}
						})
						.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								preferences.edit().putBoolean("enabled", false).apply();
							}
						})
						.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								preferences.edit().putInt("open_count", 0).apply();
							}
						})
						.setCancelable(false)
						.create()
						.show();
			} else {
				preferences.edit().putInt("open_count", openCount).apply();
			}
		}
	}

	private void initView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ExpandableListView) findViewById(R.id.list_slidermenu);
		searchView = findViewById(R.id.main_search);
		searchAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.main_search_autoCompleteTextView);
		searchSubmitView = (ImageView) findViewById(R.id.main_search_icon);
		searchAutoCompleteTextView.setOnKeyListener(onSearchSubmitKeyClick);
		searchSubmitView.setOnClickListener(onSearchSubmitClick);
	}

	private void checkDisplaySize() {
		// A value of 0 means no manual screen size was chosen, and only then is large_screen
		// derived from the display. It is true when the width is at least 1280 or the height at
		// least 1024 pixels: 1280x720 counts as large, 1024x600 does not.
		int manualScreenSize = sharedPref.getInt("manual_screen_size", 0);
		if (manualScreenSize == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int heightPixels = metrics.heightPixels;
			int widthPixels = metrics.widthPixels;
			sharedPref.edit().putBoolean("large_screen",
					(widthPixels > 1279 || heightPixels > 1023)).apply();
		}
	}

	/**
	 * Seeds lastLocation from the saved coordinates, so the first automatic fix has a baseline for
	 * isBetterLocation.
	 */
	private void readLastLocation() {
		lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
		lastLocation.setLatitude(LocationHelper.getInstance().getLatitude());
		lastLocation.setLongitude(LocationHelper.getInstance().getLongitude());
	}

	/**
	 * Cached URLs are applied first, so images can load before the network answers; empty cached
	 * values leave the RestMetaData defaults in place. The four refresh requests then run in
	 * parallel on the thread pool.
	 */
	private void readConfigParameters() {
		String category = sharedPref.getString("category_image_url_mobile", "");
		String leaflet = sharedPref.getString("lealfet_image_url_mobile", "");
		String network = sharedPref.getString("network_image_url_mobile", "");
		String adds = sharedPref.getString("ad_image_url_mobile", "");
		if (!TextUtils.isEmpty(category)) {
			RestMetaData.REST_IMAGES_CATEGORY_URL = category;
		}
		if (!TextUtils.isEmpty(leaflet)) {
			RestMetaData.REST_IMAGES_PAGE_URL = leaflet;
		}
		if (!TextUtils.isEmpty(network)) {
			RestMetaData.REST_IMAGES_NETWORK_URL = network;
		}
		if (!TextUtils.isEmpty(adds)) {
			RestMetaData.REST_IMAGES_AD = adds;
		}
		runGetConfigTask("category_image_url_mobile");
		runGetConfigTask("lealfet_image_url_mobile");
		runGetConfigTask("network_image_url_mobile");
		runGetConfigTask("ad_image_url_mobile");
	}

	private void runGetConfigTask(String config) {
		GetConfigParameterAsyncTask task = new GetConfigParameterAsyncTask(this);
		task.setListener(configAsyncTaskListener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
	}

	/**
	 * Chooses the start screen in priority order: first launch, a gallery id in the launch intent,
	 * a fresh start, or a restore from saved state.
	 */
	private void showStartFragment(Bundle savedInstanceState) {
		long id = getIntent().getLongExtra("gallery", -1);

		boolean showTerms = !sharedPref.getBoolean("term_accept", false);
		DrawerSection drawerSection;
		int drawerSectionItem;
		// Normalises the stored welcome screen before the fresh-start branch reads it.
		invalidateWelcomeScreen();
		// On first launch, term_accept is set at once, the boot receiver is enabled and settings
		// are shown. The location dialog also opens when no city is saved yet.
		if (showTerms) {
			sharedPref.edit().putBoolean("term_accept", true).apply();
			enableBootReciver();
			drawerSection = DrawerSection.PREFERENCES;
			drawerSectionItem = DRAWER_SETTINGS;
			String city = LocationHelper.getInstance().getLocationName();
			if (city == null) {
				onNavigate();
			}
		} else if (id != -1) {
			// A gallery id opens that shopping centre directly and returns without calling
			// displayView. lastDrawerSection therefore stays null and nothing is saved for
			// restore.
			drawerSection = DrawerSection.MAIN_MENU;
			UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.SHOPPING_CENTERS);
			FragmentTransactionManager.getManager(getFragmentManager())
					.show(R.id.frame_container, ShoppingCenterFragment.create(id))
					.replaceOld().commit();
			return;
		} else if (savedInstanceState == null) {
			drawerSection = DrawerSection.MAIN_MENU;
			drawerSectionItem =  sharedPref.getInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", 0);
			Logger.debug("welcome screen from preferences:", drawerSectionItem);
		} else {
			// Falls back to MAIN_MENU item 0 when the bundle lacks the keys. That happens when
			// onSaveInstanceState had no displayed drawer item to save.
			drawerSection = DrawerSection.valueOf(savedInstanceState.getString(SAVED_SECTION, DrawerSection.MAIN_MENU.name()));
			drawerSectionItem = savedInstanceState.getInt(SAVED_ITEM, 0);
		}
		displayView(drawerSection, drawerSectionItem);
	}

	// A stored welcome screen that is not a valid start screen is shifted down by one, otherwise reset to 0
	private void invalidateWelcomeScreen() {
		int welcomeIntentQuantity = sharedPref.getInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", -1);
		Logger.debug(welcomeIntentQuantity, DRAWER_NEW_LEAFLETS, DRAWER_FAVOURITE_LEAFLETS, DRAWER_RETAILERS);
		// Only 0, 2 and 4 are accepted as they are, and -1 (absent) is left alone. Any other value
		// drops by one and is kept if it lands on 0, 2 or 4: 1 becomes 0, 3 becomes 2 and 5
		// becomes 4, while 6 becomes 5 and is replaced by 0.
		if (welcomeIntentQuantity >= 0 && welcomeIntentQuantity != DRAWER_NEW_LEAFLETS &&
				welcomeIntentQuantity != DRAWER_FAVOURITE_LEAFLETS && welcomeIntentQuantity != DRAWER_RETAILERS) {
			welcomeIntentQuantity--;
			if (welcomeIntentQuantity < 0 || welcomeIntentQuantity == 0 ||
					welcomeIntentQuantity == DRAWER_FAVOURITE_LEAFLETS || welcomeIntentQuantity == DRAWER_RETAILERS) {
				sharedPref.edit().putInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", welcomeIntentQuantity).apply();
			} else {
				sharedPref.edit().putInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", 0).apply();
			}
		}

	}

	private void initToolbar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(R.drawable.toolbar_logo);
			actionBar.setTitle(R.string.empty);
		}
	}

	/**
	 * Cancels any debounced search and posts the same runnable at once, so an explicit submit runs
	 * once rather than again after the delay.
	 */
	private void showSearchResult() {
		hideKeyboard(this, searchAutoCompleteTextView);
		searchHandler.removeCallbacks(searchRunnable);
		searchHandler.post(searchRunnable);
	}

	private void toggleSearch() {
		if (searchView.getVisibility() == View.VISIBLE)
			showSearch(false);
		else
			showSearch(true);
	}

	/**
	 * Opening attaches the keyword adapter, text watcher and item listener. Closing detaches them
	 * before clearing the text, so setText does not queue a search, and it swaps search results
	 * back to the newest leaflets list.
	 */
	private void showSearch(boolean show) {
		if (show) {
			searchAutoCompleteTextView.setAdapter(keywordsAutoCompleteAdapter);
			searchAutoCompleteTextView.addTextChangedListener(searchTextChangeListener);
			searchAutoCompleteTextView.setOnItemClickListener(searchClickListener);
			searchView.setVisibility(View.VISIBLE);
			showKeyboard(this, searchAutoCompleteTextView);
		} else if (searchView.getVisibility() == View.VISIBLE) {
			searchAutoCompleteTextView.setAdapter(null);
			searchHandler.removeCallbacks(searchRunnable);
			searchAutoCompleteTextView.removeTextChangedListener(searchTextChangeListener);
			searchAutoCompleteTextView.setOnItemClickListener(null);
			hideKeyboard(this, getCurrentFocus());
			searchView.clearFocus();
			searchView.setVisibility(View.GONE);
			searchAutoCompleteTextView.setText("");
			FragmentTransactionManager fragmentManager = FragmentTransactionManager.getManager(getFragmentManager());
			if (fragmentManager.isFragmentVisible(SearchLeafletsListFragment.class)) {
				fragmentManager.show(R.id.frame_container, NewestLeafletsListFragment.create())
						.replaceOld()
						.commit();
			}
		}
	}

	/**
	 * Requests focus first, because the input method shows only for the focused view. A null view
	 * does nothing.
	 */
	public static void showKeyboard(Context context, View view){
		if(view != null) {
			view.requestFocus();
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Callers often pass getCurrentFocus, which can be null; in that case nothing is hidden.
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager inputManager =
				(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		isViewActive = false;
		// Stores a section only when a drawer item was actually shown. Otherwise the restore
		// branch of showStartFragment uses its defaults.
		if (lastDrawerSection != null && lastDrawerItem >= 0) {
			outState.putString(SAVED_SECTION, lastDrawerSection.name());
			outState.putInt(SAVED_ITEM, lastDrawerItem);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Turns on the boot receiver at runtime, on first launch, without killing the app.
	 */
	private void enableBootReciver() {
		ComponentName bootReceiver = new ComponentName(this, BootReceiver.class);
		PackageManager pm = getPackageManager();

		pm.setComponentEnabledSetting(bootReceiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Re-arms the two periodic alarms on every start. The near-gallery alarm is set only when the
	 * gallery notification setting is 0 and no alarm is registered yet.
	 */
	private void enableAlarmReciver() {
		UsersUtilsReceiver.createAlarm(this);
		NewLeafletsReceiver.createAlarm(this);
		boolean notifyAboutNearGallery = sharedPref.getInt("fensator.tuportal.SETTINGS_GALLERY_NOTIFICATIONS", 0) == 0;
		if (notifyAboutNearGallery) {
			if (!NearShoppingCenterReceiver.isAlarmManagerSet(this)) {
				NearShoppingCenterReceiver.setAlarmManager(this);

				Logger.debug("turn on notivications in Shopping Centers");
			}
		}
	}

	/**
	 * Leaflet images are pruned before the folders are ensured. The clear time is stored as soon
	 * as the deletion thread starts, and also when the folder is first created, which starts the
	 * one-week count.
	 */
	private void createFilesDirectories() {
		final String appDataPath = Utils.getAppDataPath(this);

		// When external storage cannot be read, no folders are created and only a short toast is
		// shown.
		if (Utils.isSdCardReadable()) {
			try {
				File folderLeaflet = new File(appDataPath + "/images/leaflets/");
				if (needClearFiles(folderLeaflet, "lastClearLeaflets")) {
					deleteOldLeaflets(folderLeaflet);
					sharedPref.edit().putLong("lastClearLeaflets", System.currentTimeMillis()).apply();
				}
				if (!folderLeaflet.exists()) {
					folderLeaflet.mkdirs();
					sharedPref.edit().putLong("lastClearLeaflets", System.currentTimeMillis()).apply();
				}
				
				File folderItem = new File(appDataPath + "/images/shopping_cart_items/");
				if (!folderItem.exists()) {
					folderItem.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Karta SD jest niedostępna.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cleanup needs a non-empty folder plus either a week since the last clear or more than 250
	 * MiB of files. A missing timestamp defaults to now, so without one only the size rule can
	 * trigger.
	 */
	private boolean needClearFiles(File folderLeaflet, String inPrefName) {
		return folderLeaflet.exists()
				&& folderLeaflet.listFiles().length > 0
				&&
				(isBeforeWeek(sharedPref.getLong(inPrefName, System.currentTimeMillis()))
						|| isTooLarge(folderLeaflet));

	}

	/**
	 * ONE_WEEK is 604,800,000 ms, which still fits in an int; the subtraction is done in long.
	 */
	private boolean isBeforeWeek(long lastClearLeaflets) {
		return System.currentTimeMillis() - lastClearLeaflets > ONE_WEEK;
	}

	/**
	 * Runs on a plain background thread so that onCreate is not blocked. It walks the leaflets
	 * from LeafletTable and, for each one past its expiration time, deletes the thumbnail and the
	 * page image files tied to it. Database rows are left unchanged.
	 */
	private void deleteOldLeaflets(final File directory) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Leaflet> leaflets = LeafletTable.getLeafletList(MainActivity.this, 1);
				for (Leaflet leaflet : leaflets) {
					if (leaflet.getExpirationDate() < System.currentTimeMillis()) {
						deleteThumbnail(directory, leaflet);
						deletePages(directory, leaflet);
					}
				}
			}

			private void deleteThumbnail(File directory, Leaflet leaflet) {
				// Thumbnails are named by the leaflet's server id plus the _miniatura.jpg suffix,
				// such as 42_miniatura.jpg.
				File fileThumbnail = new File(directory, leaflet.getServId() + "_miniatura.jpg");
				if (fileThumbnail.exists()) {
					fileThumbnail.delete();
				}
			}

			private void deletePages(File directory, Leaflet leaflet) {
				List<LeafletPage> pages = LeafletPageTable.getLeafletPageList(MainActivity.this, leaflet.getServId());
				for (LeafletPage leafletPage : pages) {
					// Each page file is looked up by its image URL, taken as a name inside the
					// leaflet folder; missing files are skipped.
					final File file = new File(directory, leafletPage.getImageUrl());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}).start();
	}

	/**
	 * Sums only the direct children of the folder. The limit of 262144000 bytes is 250 × 1024 ×
	 * 1024, i.e. 250 MiB.
	 */
	private boolean isTooLarge(File folderLeaflet) {
		long result = 0;
		for (File file : folderLeaflet.listFiles()) {
			result += file.length();
		}
		if (result > 262144000L) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the sections in the order that gives group indices 0, 1 and 2, which refreshCategories
	 * and the DRAWER constants rely on. CATEGORIES gets its fixed items plus the categories saved
	 * by the last successful refresh, and then a fresh request is started.
	 */
	private void initMenuDrawerView() {

		drawerSections = new ArrayList<>();
		drawerSections.add(DrawerSection.MAIN_MENU);
		drawerSections.add(DrawerSection.CATEGORIES);
		drawerSections.add(DrawerSection.PREFERENCES);

		// Each TypedArray is recycled right after use, as the platform requires, before the next
		// one is obtained.
		TypedArray drawableArray = getResources().obtainTypedArray(R.array.main_menu_icons);
		DrawerSection.MAIN_MENU.setItems(drawableArray, getResources().getStringArray(R.array.main_menu_items));
		drawableArray.recycle();
		drawableArray = getResources().obtainTypedArray(R.array.categories_menu_icons);
		DrawerSection.CATEGORIES.setItems(drawableArray, getResources().getStringArray(R.array.categories_menu_items));
		drawableArray.recycle();
		DrawerSection.CATEGORIES.addItems(DrawerItemTable.getDrawerItemListWithLeaflets(this));
		drawableArray = getResources().obtainTypedArray(R.array.preferences_menu_icons);
		DrawerSection.PREFERENCES.setItems(drawableArray, getResources().getStringArray(R.array.preferences_menu_items));
		drawableArray.recycle();

		drawerAdapter = new NavDrawerListAdapter(this, drawerSections);
		drawerList.setAdapter(drawerAdapter);
		// Returning true consumes clicks on every group except CATEGORIES, so only the categories
		// list can be collapsed or expanded. The other groups are expanded below and stay open.
		drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return !drawerAdapter.getGroup(groupPosition).equals(DrawerSection.CATEGORIES);
			}
		});
		for (int i = 0; i < drawerAdapter.getGroupCount(); i++) {
			if (!drawerAdapter.getGroup(i).equals(DrawerSection.CATEGORIES)) {

				drawerList.expandGroup(i);
			}
		}
		drawerList.setOnChildClickListener(new SlideMenuClickListener());
		startGetCategoriesTask();
	}

	/**
	 * Cancels a running request first. The new one uses the saved latitude, longitude and radius,
	 * so call it only after a new location has been saved.
	 */
	private void startGetCategoriesTask() {
		if (getCategoriesTask != null) {
			getCategoriesTask.cancel(true);
			getCategoriesTask = null;
		}
		boolean isAdult = Utils.isAdultChecked(this);
		getCategoriesTask = new GetShoppingCentersAsyncTask(this, isAdult);
		getCategoriesTask.setListener(getCategoriesTaskListener);
		getCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				LocationHelper.getInstance().getLatitude(),
				LocationHelper.getInstance().getLongitude(),
				LocationHelper.getInstance().getRadius());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The search item is stored so that later calls to invalidateMenuButtons can show or hide
		// it without rebuilding the menu.
		searchItem = menu.findItem(R.id.menu_search);
		invalidateMenuButtons();
		return true;
	}

	/**
	 * Does nothing before the menu exists; onCreateOptionsMenu applies the flag once the menu is
	 * created.
	 */
	private void invalidateMenuButtons() {
		if (searchItem != null)
			searchItem.setVisible(showSearchOnMenu);
	}

	/**
	 * The drawer toggle handles the home button first. Every other item clears the back stack
	 * before it is handled, including items passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle.onOptionsItemSelected(item)) {
			item.setVisible(false);
			return true;
		}
		boolean resolved = true;
		FragmentTransactionManager manager = FragmentTransactionManager.getManager(getFragmentManager());
		manager.clearBackStack();
		switch (item.getItemId()) {
			case R.id.menu_search:
				closeDrawer();
				toggleSearch();
				break;
			// The offline and shopping-cart items close the search bar and hide the search action
			// before swapping the screen, as displayView does for screens that do not turn the
			// action on.
			case R.id.menu_offline:
				closeDrawer();
				showSearch(false);
				hideKeyboard(this, getCurrentFocus());
				showSearchOnMenu = false;
				invalidateMenuButtons();
				openDownloadedFragment(manager);
				break;
			case R.id.menu_shopping:
				closeDrawer();
				showSearch(false);
				hideKeyboard(this, getCurrentFocus());
				showSearchOnMenu = false;
				invalidateMenuButtons();
				openShoppingCartFragment(manager);
				break;
			default:
				resolved = super.onOptionsItemSelected(item);
		}
		return resolved;
	}

	/**
	 * Returns whether the drawer was open, so onBackPressed can treat closing it as the whole back
	 * action.
	 */
	private boolean closeDrawer() {
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawers();
			return true;
		}
		return false;
	}

	/**
	 * Handles all navigation. It closes search and the drawer, records the section and item for
	 * restore and back handling, then replaces the content fragment according to section and
	 * position.
	 */
	private void displayView(DrawerSection section, int itemPosition) {
		showSearch(false);
		hideKeyboard(this, getCurrentFocus());
		lastDrawerItem = itemPosition;
		lastDrawerSection = section;

		drawerLayout.closeDrawer(drawerList);
		Logger.debug("displayView", section.getItem(itemPosition).getTitle());

		FragmentTransactionManager manager = FragmentTransactionManager.getManager(getFragmentManager());
		// The back stack is cleared only while the view is active; once onSaveInstanceState has
		// run, this step is skipped.
		if (isViewActive) {
			manager.clearBackStack();
		}
		showSearchOnMenu = false;
		switch (section) {
			case MAIN_MENU:
				if (itemPosition == DRAWER_NEW_LEAFLETS) {
					UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.NEW_LEAFLETS);
					showSearchOnMenu = true;
					manager.show(R.id.frame_container, NewestLeafletsListFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_RETAILERS) {
					UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.RETAILERS);
					showSearchOnMenu = true;
					// Unlike the other drawer screens, retailers is pushed on the back stack.
					manager.show(R.id.frame_container, RetailersFragment.create())
							.pushOnBackStack()
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_SHOPPING_CENTERS) {
					UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.SHOPPING_CENTERS);
					manager.show(R.id.frame_container, ShoppingCenterFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_FAVOURITE_LEAFLETS) {
					UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.FAVORITES);
					showSearchOnMenu = true;
					manager.show(R.id.frame_container, FavoriteLeafletsFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_CARDS) {
					UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.CARDS);
					manager.show(R.id.frame_container, CustomerCardsFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_SHOPPING_CART) {
					openShoppingCartFragment(manager);
				} else if (itemPosition == DEVICE_LOCALIZATION) {
					// The device location entry opens the location dialog instead of swapping a
					// fragment.
					onNavigate();
				}
				break;
			case CATEGORIES:
				// The last CATEGORIES item opens downloaded leaflets. Other positions are
				// categories whose title goes to the list fragment and the usage log.
				if (itemPosition == DrawerSection.CATEGORIES.getSize() - 1) {
					openDownloadedFragment(manager);
				} else {

					String category = section.getItem(itemPosition).getTitle();
					UsersUtils.getInstance(this).nextCategory(category);
					manager.show(R.id.frame_container, CategoryLeafletsListFragment.create(category))
							.replaceOld()
							.commit();
				}
				break;
			case PREFERENCES:
				if (itemPosition == DRAWER_SETTINGS) {
					manager.show(R.id.frame_container, SettingsFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_TERMS) {
					manager.show(R.id.frame_container, TermsFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_ABOUT) {
					manager.show(R.id.frame_container, AboutFragment.create())
							.replaceOld()
							.commit();
				} else if (itemPosition == DRAWER_RATE) {
					// Rate opens the store page instead of a fragment.
					rateApp();
				}
				break;
		}
		invalidateMenuButtons();
	}

	private void openDownloadedFragment(FragmentTransactionManager manager) {
		UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.DOWNLOADED);
		manager.show(R.id.frame_container, DownloadedLeafletsListFragment.create())
				.replaceOld()
				.commit();
	}

	private void openShoppingCartFragment(FragmentTransactionManager manager) {
		UsersUtils.getInstance(this).nextCategory(UsersUtils.RowContext.SHOPPING_CART);
		manager.show(R.id.frame_container, ShoppingCartFragment.create())
				.replaceOld()
				.commit();
	}

	/**
	 * Tries the store app's market URI first and falls back to the web page. If neither can be
	 * handled, a toast is shown.
	 */
	private void rateApp() {
		try {
			Intent rateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			try {
				Intent rateIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" +
								getPackageName()));
				startActivity(rateIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(MainActivity.this,
						"Nie znaleziono apliacji mogącej wykonać tą akcję.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Back is handled in layers. An open drawer closes, then an open search bar closes, then a
	 * shown empty-list fragment is hidden. After that, the first detail fragment found on the back
	 * stack is popped, and only when none is found does the welcome-screen logic run.
	 */
	@Override
	public void onBackPressed() {
		if (closeDrawer()) {
			return;
		}
		if (searchView.getVisibility() == View.VISIBLE) {
			showSearch(false);
		} else {
			FragmentTransactionManager manager = FragmentTransactionManager.getManager(getFragmentManager());
			EmptyListFragment emptyFragment = (EmptyListFragment) manager.getFragment(EmptyListFragment.class);
			if (emptyFragment != null) {
				manager.hide(emptyFragment).commit();
			}
			// Each popBackStackImmediate returns whether that class was on the stack, so the empty
			// branches just stop the chain after one pop.
			if (manager.popBackStackImmediate(RetailerLeafletsListFragment.class)) {
			} else if (manager.popBackStackImmediate(ShoppingCenterLeafletsFragment.class)) {
			} else if (manager.popBackStackImmediate(ShoppingCenterRetailersFragment.class)) {
			} else if (manager.popBackStackImmediate(ShoppingCenterFragment.class)) {
			} else {
				// Maps the welcome preference 0, 4 or 2 to the fragment it shows. Any other value
				// leaves fragment null and the class at EmptyListFragment.
				int welcomeScreen = sharedPref.getInt("fensator.tuportal.SETTINGS_WELCOME_SCREEN", 0);
				Fragment fragment = null;
				Class<? extends Fragment> welcomeFragmentClass = EmptyListFragment.class;
				switch (welcomeScreen) {
					case 0:
						fragment = manager.getFragment(NewestLeafletsListFragment.class);
						welcomeFragmentClass = NewestLeafletsListFragment.class;
						break;
					case 4:
						fragment = manager.getFragment(FavoriteLeafletsFragment.class);
						welcomeFragmentClass = FavoriteLeafletsFragment.class;
						break;
					case 2:
						fragment = manager.getFragment(RetailersFragment.class);
						welcomeFragmentClass = RetailersFragment.class;
						break;
				}
				// The user counts as being on the welcome screen when the empty-list placeholder
				// came from the welcome fragment, or when a welcome fragment exists and the last
				// drawer section is the main menu. Otherwise, back goes to the welcome screen.
				if(isSameFragmentClass(emptyFragment, welcomeFragmentClass) ||
						(fragment !=null && DrawerSection.MAIN_MENU.equals(lastDrawerSection))){
					// Double press to exit: the first press, or one after more than EXIT_TIMEOUT
					// ms, shows a toast and records the time. Presses at t and t+1000 exit; with
					// presses at t and t+2000, the second only restarts the timer. When the
					// placeholder is showing, the first press also reloads the welcome screen.
					if(lastTimeBackPressed == -1 || (lastTimeBackPressed + EXIT_TIMEOUT < System.currentTimeMillis())){
						lastTimeBackPressed = System.currentTimeMillis();
						Toaster.showPressBackAgain(this);
						if(isSameFragmentClass(emptyFragment, welcomeFragmentClass)){
							displayView(DrawerSection.MAIN_MENU, welcomeScreen);
						}
					}else{
						super.onBackPressed();
					}
				}
				else {
					displayView(DrawerSection.MAIN_MENU, welcomeScreen);
				}
			}
		}
	}

	/**
	 * Null-safe check used by onBackPressed. The placeholder records which fragment it replaced
	 * when onEmptyList created it.
	 */
	private boolean isSameFragmentClass(EmptyListFragment emptyFragment, Class<? extends Fragment> welcomeFragmentClass) {
		return emptyFragment != null && emptyFragment.isFromFragment(welcomeFragmentClass);
	}

	/**
	 * Syncs the drawer indicator after restore. drawerToggle must already exist, which onCreate
	 * ensures.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Posts to the UI thread, so callers on any thread can use it. The dialog shows the saved
	 * city, or a fixed placeholder when none is saved, and offers automatic or manual location.
	 */
	void onNavigate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				String city = LocationHelper.getInstance().getLocationName();
				if (city == null) {
					city = "brak";
				}
				builder.setTitle(getString(R.string.dialog_location_title));
				builder.setMessage(getString(R.string.dialog_location_message) + "\n"
						+ city.toUpperCase(Locale.getDefault()) + "\n"
						+ getString(R.string.dialog_location_message_2))
						.setPositiveButton(getString(R.string.dialog_location_automatic), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								onAutomaticLocation();
							}
						})
						.setNegativeButton(getString(R.string.dialog_location_manual), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								onManualLocation();
							}
						});
				builder.setCancelable(true);
				final AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				Utils.setDialogDividerColor(dialog);
			}
		});
	}

	/**
	 * The place dialog needs a network connection. A found place replaces lastLocation and goes
	 * through saveLocation, and both outcomes update the drawer.
	 */
	public void onManualLocation() {
		if (!Utils.isOnline(this)) {
			Toast.makeText(this, "Do określenia lokalizacji wymagane jest połączenie internetowe.", Toast.LENGTH_SHORT).show();
		} else {
			new ManualLocationDialog(this, getLayoutInflater(), new ManualLocationDialog.OnPlaceReciveListener() {

				@Override
				public void onReceive(Place place) {
					openMenuOnManualLocation();
					lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
					lastLocation.setLatitude(place.getLatitude());
					lastLocation.setLongitude(place.getLongitude());
					saveLocation(place.getCity());
				}

				@Override
				public void onNotFound() {
					openMenuOnManualLocation();
					Toast.makeText(MainActivity.this, "Nie znaleziono lokalizacji", Toast.LENGTH_SHORT).show();
				}
			}).show();
		}
	}

	/**
	 * Opens the drawer only while open_menu is still true and then clears the flag; later calls
	 * just close the drawer.
	 */
	private void openMenuOnManualLocation() {

		boolean openMenu = sharedPref.getBoolean("open_menu", true);

		if (openMenu) {
			drawerLayout.openDrawer(drawerList);
			sharedPref.edit().putBoolean("open_menu", false).apply();
		} else {
			drawerLayout.closeDrawer(drawerList);
		}
	}

	/**
	 * Combines two sources. The best cached fix is applied after 1 s unless a live network fix has
	 * already arrived, while a network listener waits for one fresh fix. The drawer is opened or
	 * closed 8 s later.
	 */
	public void onAutomaticLocation() {

		if (!Utils.isOnline(this)) {
			Toast.makeText(this, getString(R.string.error_no_localization_set), Toast.LENGTH_SHORT).show();
		} else {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			boolean enable = LocationUtils.isLocationEnabled(this);
			if (!enable) {
				Toast.makeText(this, "Czujniki lokalizacji niedostępne!", Toast.LENGTH_SHORT).show();
			} else {
				// This local final copy shadows the field and is captured by the runnable. It may
				// be null when no provider has a cached fix, which LastLocationRunnable ignores.
				final Location lastLocation = getBestLastKnownLocation(locationManager);
				Handler handlerLastLocation = new Handler();
				handlerLastLocation.postDelayed(new LastLocationRunnable(lastLocation), 1000);

				isSearchingLocation = true;

				Toast.makeText(this, "Określanie lokalizacji...", Toast.LENGTH_SHORT).show();
				// A minimum time and distance of 0 request the next fix as soon as possible; the
				// listener unregisters after that one fix.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				openMenuOnAutomaticLocation();
			}

		}
	}

	private void openMenuOnAutomaticLocation() {

		// Applies the same open_menu rule as openMenuOnManualLocation, but 8 seconds later.
		Handler handlerOpen = new Handler();
		handlerOpen.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean openMenu = sharedPref.getBoolean("open_menu", true);
				if (openMenu) {
					drawerLayout.openDrawer(drawerList);
					sharedPref.edit().putBoolean("open_menu", false).apply();
				} else {
					drawerLayout.closeDrawer(drawerList);
				}
			}
		}, 8000);
	}

	/**
	 * Every accepted fix ends in a reverse lookup; the location is persisted only once a city name
	 * is found.
	 */
	private void setLocation(Location location) {
		lastLocation = location;
		updateLastLocationName();
	}

	/**
	 * A provider that throws counts as having no fix. With one fix, that fix is returned; with
	 * two, LocationUtils.isBetterLocation picks one; with none, the result is null.
	 */
	private Location getBestLastKnownLocation(LocationManager locationManager) {
		Location lastLocationNet = null;
		Location lastLocationGps = null;
		try {
			lastLocationNet = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		try {
			lastLocationGps = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		if (lastLocationGps == null || lastLocationNet == null) {
			lastLocationGps = lastLocationGps == null ? lastLocationNet : lastLocationGps;
		} else {
			lastLocationGps = LocationUtils.isBetterLocation(lastLocationGps, lastLocationNet) ? lastLocationGps : lastLocationNet;
		}
		return lastLocationGps;
	}

	/**
	 * A null or empty city aborts, so nothing is saved when the reverse lookup failed. Otherwise
	 * the coordinates are stored as floats and uploaded when online, longitude before latitude.
	 * Then the categories and the current screen are reloaded for the new place.
	 */
	private void saveLocation(String city) {
		if (city != null && !city.equals("")) {
			LocationHelper.getInstance().saveLocation((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude());
			LocationHelper.getInstance().saveLocationName(city);
			if (Utils.isOnline(this)) {
				UploadLocationAsyncTask uploadLocationAsyncTask = new UploadLocationAsyncTask(this);
				uploadLocationAsyncTask.execute(lastLocation.getLongitude(), lastLocation.getLatitude());
			}
			startGetCategoriesTask();
			notifyLocationChanged();
		}
	}

	/**
	 * Redisplays whichever location-dependent screen is present so that it reloads for the new
	 * location. When none is present, only the search keywords are refreshed.
	 */
	private void notifyLocationChanged() {
		FragmentTransactionManager manager = FragmentTransactionManager.getManager(getFragmentManager());
		Fragment fragment = manager.getFragment(RetailersFragment.class);
		if (fragment != null) {

			displayView(DrawerSection.MAIN_MENU, DRAWER_RETAILERS);
		} else if ((fragment = manager.getFragment(CategoryLeafletsListFragment.class)) != null) {
			// The category is matched by title against the drawer items. With duplicate titles the
			// last match wins, and with no match nothing is redisplayed.
			String category = ((CategoryLeafletsListFragment) fragment).getCategory();
			int idx = -1;
			for (DrawerItem item : DrawerSection.CATEGORIES.getItems()) {
				if (item.getTitle().equals(category)) idx = DrawerSection.CATEGORIES.getItems().indexOf(item);
			}
			if (idx >= 0) {
				displayView(DrawerSection.CATEGORIES, idx);
			}
		} else if ((fragment = manager.getFragment(FavoriteLeafletsFragment.class)) != null) {
			displayView(DrawerSection.MAIN_MENU, DRAWER_FAVOURITE_LEAFLETS);
		} else if ((fragment = manager.getFragment(NewestLeafletsListFragment.class)) != null) {
			displayView(DrawerSection.MAIN_MENU, DRAWER_NEW_LEAFLETS);
		} else if ((fragment = manager.getFragment(ShoppingCenterFragment.class)) != null) {
			displayView(DrawerSection.MAIN_MENU, DRAWER_SHOPPING_CENTERS);
		} else {
			getKeywords();
		}
	}

	/**
	 * Looks up the city name on a background thread and hands it to saveLocation on the UI thread.
	 * An empty result shows the not-found toast, and saveLocation then ignores it; an exception
	 * shows only the toast.
	 */
	private void updateLastLocationName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final String city = LocationUtils.getLocationCityName(
							lastLocation.getLatitude(), lastLocation.getLongitude());
					if (TextUtils.isEmpty(city)) {
						Toaster.showNoLocalizationFound(MainActivity.this);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							saveLocation(city);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.showNoLocalizationFound(MainActivity.this);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Called when a list has nothing to show. The placeholder keeps the originating fragment
	 * class, so onBackPressed can tell whether the welcome screen was the one emptied.
	 */
	@Override
	public void onEmptyList(int imageId, String message, Class<? extends Fragment> lastFragment) {
		FragmentTransactionManager fragmentManager = FragmentTransactionManager.getManager(getFragmentManager());
		fragmentManager.show(R.id.frame_container, EmptyListFragment.create(imageId, message, lastFragment))
				.replaceOld()
				.commit();
	}

	/**
	 * The group position maps to its section through the adapter, and the child position becomes
	 * the item index for displayView. Returning true marks the click as handled.
	 */
	private class SlideMenuClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Logger.debug("click", groupPosition, childPosition);

			displayView(drawerAdapter.getGroup(groupPosition), childPosition);
			return true;
		}
	}

	/**
	 * Carries the cached fix captured when automatic location started.
	 */
	private class LastLocationRunnable implements Runnable {
		Location location;

		public LastLocationRunnable(Location location) {
			this.location = location;
		}

		@Override
		public void run() {
			// Skips when a live fix has already ended the search or when no cached fix existed.
			if (isSearchingLocation && location != null) {
				setLocation(location);
			}
		}
	}
}
