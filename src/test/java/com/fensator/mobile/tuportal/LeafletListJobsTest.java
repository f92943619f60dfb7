/*
 * Each test starts as a returning user in Warsaw with the stub server up, then drives the app
 * through the drawer, the search box and list taps. After each step it waits on the main looper
 * until the expected fragment has rows. A screen is whichever fragment sits in frame_container,
 * and grids are read through that fragment's adapter. Row views are built from the adapter rather
 * than taken from the on-screen children, so rows off screen count too. Moving to Poznań brings
 * more than a page of leaflets, for the paging and refresh checks.
 */
package com.fensator.mobile.tuportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.model.DrawerItem;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.fensator.mobile.tuportal.view.fragment.AbstractLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.CategoryLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.EmptyListFragment;
import com.fensator.mobile.tuportal.view.fragment.FavoriteLeafletsFragment;
import com.fensator.mobile.tuportal.view.fragment.NewestLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.RetailerLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.RetailersFragment;
import com.fensator.mobile.tuportal.view.fragment.SearchLeafletsListFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterLeafletsFragment;
import com.fensator.mobile.tuportal.view.fragment.ShoppingCenterRetailersFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J5-J10, J18: the leaflet and retailer lists a returning user browses from the drawer and the search. */
@RunWith(RobolectricTestRunner.class)
public class LeafletListJobsTest {

	/**
	 * Set before each test; every helper reads screens through it.
	 */
	private MainActivity main;

	@After
	public void closeActivities() {
		AppDriver.closeAll();
	}

	@Before
	public void returningUser() {
		main = AppDriver.launchReturningUser();
	}

	private Fragment current() {
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Waits for a screen of this type whose list has rows, and returns its list. */
	private AbsListView shown(final Class<?> type, final int list) {
		// Keeps waiting while the type is wrong, the view is not yet created or the list's adapter
		// has no rows.
		AppDriver.waitUntil(() -> type.isInstance(current()) && current().getView() != null
				&& ((AbsListView) current().getView().findViewById(list)).getAdapter().getCount() > 0);
		return current().getView().findViewById(list);
	}

	/** Waits for a leaflet grid of this type with rows, and returns its adapter. */
	private BaseAdapter grid(final Class<?> type) {
		// Every grid screen is an AbstractLeafletsListFragment, whose adapter holds the leaflets
		// even before they are drawn.
		AppDriver.waitUntil(() -> type.isInstance(current()) && ((AbstractLeafletsListFragment) current()).getAdapter().getCount() > 0);
		return ((AbstractLeafletsListFragment) current()).getAdapter();
	}

	/** The leaflet ids of the grid on a screen of this type (-1: the partner row). */
	private List<Long> leaflets(Class<?> type) {
		BaseAdapter grid = grid(type);
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Each item is a Leaflet; ad tiles read as 0.
			ids.add(((Leaflet) grid.getItem(i)).getServId());
		}
		return ids;
	}

	private View tile(Class<?> type, int position) {
		// A fresh view for that position, built with no view to recycle.
		return grid(type).getView(position, null, current().getView().findViewById(R.id.leaflets_list));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Each row's texts of these views, joined by spaces. */
	private static List<String> rows(AbsListView list, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Built from the adapter, so rows outside the visible area are included.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder texts = new StringBuilder();
			// Texts are joined with one space; e.g. a name and a count give "ElektroMax 2".
			for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(text(row, id));
			rows.add(texts.toString());
		}
		return rows;
	}

	private void tap(AbsListView list, int position) {
		// The row view is built afresh, and its position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.waitUntil(() -> true);
	}

	/** Opens the drawer and taps that item, expanding its group first when it is folded. */
	private void drawer(int group, int child) {
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ExpandableListView list = main.findViewById(R.id.list_slidermenu);
		// Tapping a group header toggles it, so only a folded group is tapped; tapping an open one
		// would fold it.
		if (!list.isGroupExpanded(group)) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
		}
		// The child's flat position is read after expanding, since expanding shifts the rows
		// below.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		AppDriver.waitUntil(() -> true);
	}

	private String placeholder() {
		// An empty result swaps in EmptyListFragment, whose text says why.
		AppDriver.waitUntil(() -> current() instanceof EmptyListFragment);
		return text(current().getView(), R.id.empty_list_textView);
	}

	/** Types the token and presses enter, or only pauses typing for 2 s. */
	private void search(String token, boolean enter) {
		AutoCompleteTextView box = main.findViewById(R.id.main_search_autoCompleteTextView);
		box.setText(token);
		// Enter searches at once; without it, the screen changes only through work that the 2 s
		// clock advance below releases.
		if (enter) box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Scrolls the grid to its last row and waits for the next page to be shown. */
	private List<Long> scrolledToEnd(Class<?> type, int count) {
		AbsListView grid = current().getView().findViewById(R.id.leaflets_list);
		// Selecting the last row is the scroll that asks for the next page.
		grid.setSelection(grid(type).getCount() - 1);
		AppDriver.waitUntil(() -> grid(type).getCount() == count);
		return leaflets(type);
	}

	/** Pulls the grid down as the user does, waits for its spinner to stop and returns its leaflets. */
	private List<Long> refreshed(Class<?> type) {
		final SwipeRefreshLayout spinner = current().getView().findViewById(R.id.swiperefresh);
		// The spinner is set as a pull would set it, so its stopping tells when the reload is
		// done.
		spinner.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) current()).onRefresh();
		AppDriver.waitUntil(() -> !spinner.isRefreshing());
		return leaflets(type);
	}

	/** Moves the user to Poznań, where 21 leaflets are shown: more than the 18 of one page. */
	private static void inPoznan() {
		LocationHelper.getInstance().saveLocation(52.4064f, 16.9252f);
	}

	@Test
	public void j5_newestLeafletsNewestFirstAndPagedOnScroll() {
		// Newest first, as the stub serves them.
		List<Long> newest = Arrays.asList(105L, 101L, 104L, 102L, 107L, 106L, 108L, 110L);
		assertEquals(newest, leaflets(NewestLeafletsListFragment.class));
		View first = tile(NewestLeafletsListFragment.class, 0);
		assertEquals("ElektroMax", text(first, R.id.leaflet_list_network_name));
		// The tile shows the leaflet's page count.
		assertEquals("4", text(first, R.id.number_of_pages_text));
		// Showing the newest list stores 101 as the newest id seen, not 105 at the top.
		assertEquals(101L, PreferenceManager.getDefaultSharedPreferences(main).getLong("NewLeafletsReceiver.newestId", 0));
		inPoznan();
		drawer(0, MainActivity.DRAWER_NEW_LEAFLETS);
		// The same drawer item again after the move; the test waits until the list holds Poznań's
		// leaflets, with 114 first.
		AppDriver.waitUntil(() -> leaflets(NewestLeafletsListFragment.class).get(0) == 114L);
		// 21 rows: the 18 of the first page and 3 of the next.
		List<Long> all = scrolledToEnd(NewestLeafletsListFragment.class, 21);
		// No leaflet is repeated across pages.
		assertEquals(21, new HashSet<>(all).size());
		// After the short last page, the fragment's moreRows flag is false.
		assertFalse(ReflectionHelpers.<Boolean>getField(current(), "moreRows"));
		// pull-to-refresh reloads the pages in place of those loaded, adding none twice
		((SwipeRefreshLayout.OnRefreshListener) current()).onRefresh();
		// The same 21 ids in the same order after refreshing and scrolling again.
		assertEquals(all, scrolledToEnd(NewestLeafletsListFragment.class, 21));
	}

	@Test
	public void j6_searchShowsPartnerRowThenMatches() {
		shadowOf(main).clickMenuItem(R.id.menu_search);
		search("zi", false);
		// Two letters and a pause leave the newest list showing.
		assertTrue(current() instanceof NewestLeafletsListFragment);
		search("zielony", true);
		// The partner row comes first, then Zielony Koszyk's leaflets.
		assertEquals(Arrays.asList(-1L, 101L, 102L), leaflets(SearchLeafletsListFragment.class));
		// Starts at 1 to skip the partner row.
		for (int i = 1; i < 3; i++) {
			assertEquals("Zielony Koszyk", text(tile(SearchLeafletsListFragment.class, i), R.id.leaflet_list_network_name));
		}
		search("kajak", false);
		// A longer token with only a pause does search, here with no match.
		assertEquals("Nie znaleziono gazetek.", placeholder());
		// the next page starts after the 18 results of the first, the partner row aside: none is skipped,
		// and each page lands after the one before
		inPoznan();
		search("targ", true);
		AppDriver.waitUntil(() -> leaflets(SearchLeafletsListFragment.class).contains(114L));
		List<Long> all = scrolledToEnd(SearchLeafletsListFragment.class, 21);
		List<Long> expected = new ArrayList<>(Collections.singletonList(-1L));
		// Leaflets 114 to 133 are twenty; with the partner row that makes 21 rows in all.
		for (long id = 114; id <= 133; id++) expected.add(id);
		assertEquals(expected, all);
		assertEquals(expected, refreshed(SearchLeafletsListFragment.class));
	}

	@Test
	public void j7_categoriesFromServerOpenTheirLeaflets() {
		final ExpandableListView list = main.findViewById(R.id.list_slidermenu);
		// Group 1 of the drawer gets its children from the server, so more than one child means
		// they have arrived.
		AppDriver.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(1) > 1);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(1); i++) {
			titles.add(((DrawerItem) list.getExpandableListAdapter().getChild(1, i)).getTitle());
		}
		// no Galerie, and no Alkohole or Sport: nothing of theirs is shown here
		assertEquals(Arrays.asList("Spożywcze", "Dom i ogród", "Elektronika", "Moda", "Zdrowie i uroda", "Książki",
				"Pobrane gazetki"), titles);
		// Child 2 is Elektronika.
		drawer(1, 2);
		assertEquals(Arrays.asList(105L, 106L), leaflets(CategoryLeafletsListFragment.class));
		drawer(1, 3);
		// The screen stays a CategoryLeafletsListFragment, so the test waits for its category to
		// turn to Moda.
		AppDriver.waitUntil(() -> "Moda".equals(((CategoryLeafletsListFragment) current()).getCategory()));
		assertEquals(Collections.singletonList(107L), leaflets(CategoryLeafletsListFragment.class));
		assertEquals(Collections.singletonList(107L), refreshed(CategoryLeafletsListFragment.class));
	}

	@Test
	public void j8_retailersWithCountsHeartAndLeaflets() {
		drawer(0, MainActivity.DRAWER_RETAILERS);
		AbsListView list = shown(RetailersFragment.class, R.id.network_list);
		// Retailers by name, each with its leaflet count.
		assertEquals(Arrays.asList("Apteka Zdrowie+ 1", "Dom i Ogród Plus 1", "ElektroMax 2", "Księgarnia Online 1",
				"Modna Szafa 1", "Piwniczka Win 0", "Sport Arena 0", "Targ Poznański 0", "Zielony Koszyk 2"), rows(list, R.id.favorite_leaflet_company_name, R.id.counter_network));
		// The heart of row 2, ElektroMax, which is retailer id 3.
		View heart = list.getAdapter().getView(2, null, list).findViewById(R.id.network_imagebutton_favorite);
		heart.performClick();
		// A first tap saves the retailer as a favourite, and a second tap removes it.
		assertNotEquals(0, NetworkTable.isNetworkExist(main, 3));
		heart.performClick();
		assertEquals(0, NetworkTable.isNetworkExist(main, 3));
		tap(list, 2);
		// each leaflet with an ad is followed by the ad's tile (id 0)
		assertEquals(Arrays.asList(105L, 0L, 106L, 0L), leaflets(RetailerLeafletsListFragment.class));
		// a retailer with more than a page of leaflets comes whole: at its bottom nothing more is asked
		inPoznan();
		drawer(0, MainActivity.DRAWER_RETAILERS);
		// Row 7, Targ Poznański, has 20 leaflets in Poznań, more than one page.
		tap(shown(RetailersFragment.class, R.id.network_list), 7);
		AppDriver.waitUntil(() -> leaflets(RetailerLeafletsListFragment.class).size() == 20);
		scrolledToEnd(RetailerLeafletsListFragment.class, 20);
		// Counts the requests for retailer leaflets after reaching the bottom; 2 s of real time
		// later the count must be unchanged.
		int asked = TestServer.server().received("network/leaflets/").size();
		final long end = System.currentTimeMillis() + 2000;
		AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(asked, TestServer.server().received("network/leaflets/").size());
	}

	@Test
	public void j9_favouriteRetailersLeafletsOrNone() {
		drawer(0, MainActivity.DRAWER_FAVOURITE_LEAFLETS);
		// No favourites yet, so the placeholder is shown.
		assertEquals("Nie znaleziono gazetek.", placeholder());
		for (long id : new long[]{1, 4}) {
			Retailers retailer = new Retailers();
			retailer.setServId(id);
			// Favourites 1 and 4 are written straight to the database.
			NetworkTable.insertNetwork(main, retailer);
		}
		drawer(0, MainActivity.DRAWER_FAVOURITE_LEAFLETS);
		// Their leaflets, with an ad tile (0) after 101.
		assertEquals(Arrays.asList(101L, 0L, 102L, 107L), leaflets(FavoriteLeafletsFragment.class));
	}

	@Test
	public void j10_mallsNearbyTheirLeafletsAndRetailers() {
		drawer(0, MainActivity.DRAWER_SHOPPING_CENTERS);
		AbsListView malls = shown(ShoppingCenterFragment.class, R.id.fragment_shopping_center);
		// The malls in the order the screen lists them.
		assertEquals(Arrays.asList("Galeria Centrum", "Park Handlowy Zachód", "Galeria Południe", "Centrum Legionowo",
				"Galeria Mińsk"), rows(malls, R.id.shopping_center_name));
		// Row 2 is Galeria Południe.
		tap(malls, 2);
		assertEquals(Arrays.asList(101L, 102L), leaflets(ShoppingCenterLeafletsFragment.class));
		assertEquals("Galeria Południe", text(current().getView(), R.id.shopping_center_name_leaflet));
		// Switches the mall screen from leaflets to retailers.
		current().getView().findViewById(R.id.change_shopping_center_view_retailer).performClick();
		AbsListView retailers = shown(ShoppingCenterRetailersFragment.class, R.id.network_list);
		assertEquals(Arrays.asList("Piwniczka Win 0", "Zielony Koszyk 2"), rows(retailers, R.id.favorite_leaflet_company_name, R.id.counter_network));
		// Piwniczka Win has no leaflets here, so a dialog explains and the screen stays.
		tap(retailers, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ta sieć nie ma obecnie gazetek w tej galerii.", text(dialog.getWindow().getDecorView(), android.R.id.message));
		// The tap opened no other screen.
		assertTrue(current() instanceof ShoppingCenterRetailersFragment);
	}

	@Test
	public void j18_partnerAndAdTilesOpenTheBrowser() {
		shadowOf(main).clickMenuItem(R.id.menu_search);
		search("laptop", true);
		assertEquals(Arrays.asList(-1L, 106L), leaflets(SearchLeafletsListFragment.class));
		tile(SearchLeafletsListFragment.class, 0).performClick();
		Intent partner = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, partner.getAction());
		// The partner URL carries the search token.
		assertTrue(partner.getDataString().contains("szukaj-laptop"));
		// the ad tile after ElektroMax's leaflet 106: the stub's ad 3, whose URL lacks a scheme
		drawer(0, MainActivity.DRAWER_RETAILERS);
		// Row 2 is again ElektroMax.
		tap(shown(RetailersFragment.class, R.id.network_list), 2);
		// Four tiles: leaflets 105 and 106, each followed by its ad.
		AppDriver.waitUntil(() -> leaflets(RetailerLeafletsListFragment.class).size() == 4);
		tile(RetailerLeafletsListFragment.class, 3).findViewById(R.id.leaflet_list_banner_advertisement_image).performClick();
		assertEquals("http://sklep.example/promocja", shadowOf(main).getNextStartedActivity().getDataString());
		// The click is reported to the server in the background with the ad's id, so the test
		// waits for it.
		AppDriver.waitUntil(() -> TestServer.server().received("ad/clicked/").stream().anyMatch(c -> "3".equals(c.get("adId"))));
	}
}
