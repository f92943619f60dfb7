/*
 * Robolectric tests of the leaflet screen: each test starts from a main activity launched as a
 * returning user, finds a leaflet's tile in the newest grid by its server id, clicks it and builds
 * the LeafletActivity from the intent the main activity started. Helpers read back the pager, its
 * page header, the shopping-cart grid and image files under the app data path. Most waits go
 * through AppDriver.waitUntil because page images, downloads, cart files and server answers arrive
 * asynchronously. The tests cover paging, the favourite retailer, downloading, cutting pieces into
 * the cart, offline browsing and removal, nearby shops and the survey.
 */
package com.fensator.mobile.tuportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.fensator.mobile.tuportal.model.DrawerSection;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.repository.database.ShoppingCartItemTable;
import com.fensator.mobile.tuportal.services.SurveysService;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.Global;
import com.fensator.mobile.tuportal.view.activity.LeafletActivity;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.fensator.mobile.tuportal.view.activity.SurveyActivity;
import com.fensator.mobile.tuportal.view.component.PhotoViewPager;
import com.fensator.mobile.tuportal.view.utils.ShoppingCartItemWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11-J17, J24: a leaflet tapped in the newest grid, and what its screen leads to. */
@RunWith(RobolectricTestRunner.class)
public class LeafletViewerJobsTest {

	/**
	 * Replaced before every test; every grid and cart helper reads its views from this activity.
	 */
	private MainActivity main;

	/**
	 * Runs after every test so activities opened through AppDriver do not carry over into the next
	 * test.
	 */
	@After
	public void closeActivities() {
		AppDriver.closeAll();
	}

	@Before
	public void returningUser() {
		main = AppDriver.launchReturningUser();
	}

	/** The on-screen tile of the leaflet with this id in the grid shown. */
	private View tile(long servId) {
		// The grid fills asynchronously, so this polls until the leaflet is in the adapter;
		// position stays -1 until then.
		AppDriver.waitUntil(() -> position(servId) >= 0);
		GridView grid = main.findViewById(R.id.leaflets_list);
		// A GridView only has child views for laid-out rows, so the grid is scrolled to the tile
		// before getChildAt can reach it.
		grid.setSelection(position(servId));
		// The condition is already true; it is used here and below to let the grid settle after
		// the scroll before its children are read.
		AppDriver.waitUntil(() -> true);
		// Children are indexed from the first visible row: a leaflet at adapter position 7 with
		// first visible position 4 is child 3.
		return grid.getChildAt(position(servId) - grid.getFirstVisiblePosition());
	}

	private int position(long servId) {
		// indexOf boxes the id as a Long and returns -1 while the leaflet is not shown.
		return shownIds().indexOf(servId);
	}

	/** The ids of the leaflets in the grid shown. */
	private List<Long> shownIds() {
		GridView grid = main.findViewById(R.id.leaflets_list);
		List<Long> ids = new ArrayList<>();
		// Without the grid on screen the list stays empty, so position gives -1 and tile's wait
		// keeps polling.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Items that are not leaflets are recorded as -1 so list indices stay equal to adapter
			// positions.
			ids.add(item instanceof Leaflet ? ((Leaflet) item).getServId() : -1);
		}
		return ids;
	}

	/** The next activity this one started of the given class, skipping others (the browser). */
	private static Intent started(Activity activity, Class<?> type) {
		Intent intent;
		// Drains started intents in order: intents of other classes are consumed and dropped, and
		// null means none matched.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			// Implicit intents, such as a browser view, have no component, so that is checked
			// before reading the class name.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
		}
		return null;
	}

	private LeafletActivity open(long servId) {
		// Taken first so the leaflet is loaded and its view laid out before the click.
		View tile = tile(servId);
		GridView grid = main.findViewById(R.id.leaflets_list);
		grid.performItemClick(tile, position(servId), 0);
		// Assumes the click started exactly one activity, the leaflet screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// a leaflet extra holds no file descriptor, so the system lets the intent through
		assertFalse(intent.hasFileDescriptors());
		return start(intent);
	}

	private static LeafletActivity start(Intent intent) {
		// setup takes the activity through create, start and resume before the wait for the first
		// page.
		LeafletActivity leaflet = AppDriver.opened(Robolectric.buildActivity(LeafletActivity.class, intent)).setup().get();
		// Waits for both the current page view and its bitmap, since the page image is loaded
		// after the activity is up.
		AppDriver.waitUntil(() -> page(leaflet) != null && page(leaflet).getImageView().getDrawable() != null);
		return leaflet;
	}

	/** The page shown. */
	private static CropImageView page(LeafletActivity leaflet) {
		PhotoViewPager pager = leaflet.findViewById(R.id.image_view_page_adapter);
		// Page views are tagged with their index, so the current one is found by the current item;
		// null until the adapter is set lets start's wait poll without a NullPointerException.
		return pager.getAdapter() == null ? null : pager.findViewWithTag(pager.getCurrentItem());
	}


	private static String header(Activity activity) {
		// Shows the page as "Strona n/m", e.g. "Strona 2/5" on the second of five pages.
		return ((TextView) activity.findViewById(R.id.imageview_menu_pages)).getText().toString();
	}

	private static File leafletFile(String name) {
		// The name is either a page's image URL or the thumbnail name "<id>_miniatura.jpg".
		return new File(Utils.getAppDataPath(RuntimeEnvironment.getApplication()) + "/images/leaflets/" + name);
	}

	@Test
	public void j11_pagesThroughLeaflet() {
		// Leaflet 104 has five pages; the header follows the pager, and the jump grid it opens has
		// one cell per page.
		LeafletActivity leaflet = open(104);
		PhotoViewPager pager = leaflet.findViewById(R.id.image_view_page_adapter);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Strona 1/5", header(leaflet));
		pager.setCurrentItem(1);
		assertEquals("Strona 2/5", header(leaflet));
		leaflet.findViewById(R.id.imageview_menu_pages).performClick();
		GridView jump = leaflet.findViewById(R.id.jumpToPage);
		assertTrue(jump.isShown());
		assertEquals(5, jump.getAdapter().getCount());
		// Cell 3 is zero-based, so it jumps to page 4 and closes the jump grid.
		jump.performItemClick(jump.getChildAt(3), 3, 3);
		assertFalse(jump.isShown());
		assertEquals("Strona 4/5", header(leaflet));
	}

	@Test
	public void j12_favouritesRetailerFromLeaflet() {
		// The first heart click stores retailer 3 as a network row; the second removes it again,
		// so the existence check gives 0.
		LeafletActivity leaflet = open(105);
		View heart = leaflet.findViewById(R.id.imageview_menu_favorite);
		heart.performClick();
		AppDriver.waitUntil(() -> "ElektroMax".equals(NetworkTable.getNetworkByServID(leaflet, 3).getName()));
		heart.performClick();
		assertEquals(0, NetworkTable.isNetworkExist(leaflet, 3));
	}

	@Test
	public void j13_downloadsEveryPage() {
		LeafletActivity leaflet = open(104);
		leaflet.findViewById(R.id.imageview_menu_download).performClick();
		// The download is finished once the global set of downloading leaflets is empty again.
		AppDriver.waitUntil(() -> Global.getInstance().getDownloadingLeaflets().isEmpty());
		assertEquals(5, LeafletPageTable.getLeafletPageCount(leaflet, 104));
		// A full download leaves the leaflet with status 1; cutting a piece in j15 leaves status
		// 2.
		assertEquals(1, LeafletTable.getLeafletByServId(leaflet, 104).getStatus());
		for (LeafletPage page : LeafletPageTable.getLeafletPageList(leaflet, 104)) {
			assertTrue(page.getImageUrl(), leafletFile(page.getImageUrl()).length() > 0);
		}
		assertTrue(leafletFile("104_miniatura.jpg").length() > 0);
	}

	/** Cuts the middle of the page shown into the cart. */
	private static void cut(LeafletActivity leaflet) {
		// Looked up before the crop click so the same overlay is checked for showing and then
		// hiding.
		View overlay = page(leaflet).findViewById(R.id.CropOverlayView);
		leaflet.findViewById(R.id.imageview_crop).performClick();
		AppDriver.waitUntil(() -> overlay.isShown());
		// Confirming ends crop mode and adds the cut to the cart.
		leaflet.findViewById(R.id.imageview_confirm).performClick();
		assertFalse(overlay.isShown());
	}

	private static File cartFile(ShoppingCartItem item) {
		return new File(Utils.getAppDataPath(RuntimeEnvironment.getApplication()) + "/images/shopping_cart_items/" + item.getImagePath());
	}

	/** Opens the shopping list from the menu. */
	private List<String> showCart() {
		// The options menu item switches the main activity to the shopping list.
		shadowOf(main).clickMenuItem(R.id.menu_shopping);
		return cart();
	}

	/** What the shopping list shows: each leaflet's header, then the image path of each cut-out under it. */
	private List<String> cart() {
		AppDriver.waitUntil(() -> true);
		GridView grid = main.findViewById(R.id.shopping_gridView);
		List<String> shown = new ArrayList<>();
		// Only children that are laid out are read, so only visible rows appear in the result.
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
			// A header row is recognised by a View tag holding the header; other rows are matched
			// to their adapter item by first visible position plus child index.
			if (grid.getChildAt(i).getTag() instanceof View) {
				shown.add(((TextView) ((View) grid.getChildAt(i).getTag()).findViewById(R.id.shopping_category_shopname)).getText().toString());
			} else if (item instanceof ShoppingCartItemWrapper) {
				shown.add(((ShoppingCartItemWrapper) item).getItem().getImagePath());
			}
		}
		return shown;
	}

	@Test
	public void j15_cutsPiecesIntoCart() {
		// One cut from page 1, then the pager moves to page 2 and waits for its bitmap before the
		// second cut.
		LeafletActivity leaflet = open(101);
		cut(leaflet);
		((PhotoViewPager) leaflet.findViewById(R.id.image_view_page_adapter)).setCurrentItem(1);
		AppDriver.waitUntil(() -> page(leaflet).getImageView().getDrawable() != null);
		cut(leaflet);
		assertEquals("Dodano do koszyka", ShadowToast.getTextOfLatestToast());
		List<ShoppingCartItem> items = ShoppingCartItemTable.getShoppingCartItemList(leaflet);
		assertEquals(2, items.size());
		// The cut images are written asynchronously, so both files are awaited before their sizes
		// are read.
		AppDriver.waitUntil(() -> cartFile(items.get(0)).length() > 0 && cartFile(items.get(1)).length() > 0);
		assertEquals(2, LeafletTable.getLeafletByServId(leaflet, 101).getStatus());
		// Finished before the cart is opened in the main activity.
		leaflet.finish();
		// The stored cut is scaled down to less than 200 pixels wide.
		assertTrue(BitmapFactory.decodeFile(cartFile(items.get(0)).getPath()).getWidth() < 200);
		// Under one header for leaflet 101, the later cut is listed first.
		assertEquals(Arrays.asList("Zielony Koszyk: Promocje tygodnia", items.get(1).getImagePath(), items.get(0).getImagePath()), showCart());
	}

	@Test
	public void j16_cartGroupsByLeafletAndDeletes() {
		// One cut from each of leaflets 101 and 102, so the cart gets two groups with 102's group
		// shown first.
		for (long id : new long[] {101, 102}) {
			LeafletActivity leaflet = open(id);
			cut(leaflet);
			leaflet.finish();
		}
		List<ShoppingCartItem> items = ShoppingCartItemTable.getShoppingCartItemList(main);
		AppDriver.waitUntil(() -> cartFile(items.get(1)).length() > 0);
		assertEquals(Arrays.asList("Zielony Koszyk: Weekend smaku", items.get(1).getImagePath(),
				"Zielony Koszyk: Promocje tygodnia", items.get(0).getImagePath()), showCart());
		GridView grid = main.findViewById(R.id.shopping_gridView);
		// Child 3 opens the item dialog; its remove button drops the cut of 102's group and
		// deletes that cut's file.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		AppDriver.waitUntil(() -> true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image_remove).performClick();
		assertEquals(Arrays.asList("Zielony Koszyk: Promocje tygodnia", items.get(0).getImagePath()), cart());
		assertFalse(cartFile(items.get(1)).exists());
		((View) grid.getChildAt(0).getTag()).findViewById(R.id.shopping_category_delete).performClick();
		AppDriver.waitUntil(() -> true);
		assertTrue(ShoppingCartItemTable.getShoppingCartItemList(main).isEmpty());
		assertEquals("Brak produktów w koszyku.", ((TextView) main.findViewById(R.id.empty_list_textView)).getText().toString());
	}

	@Test
	public void j14_browsesDownloadedOfflineAndRemoves() {
		// Both downloads are started without waiting, and the wait below covers both.
		for (long id : new long[] {104, 105}) {
			LeafletActivity leaflet = open(id);
			leaflet.findViewById(R.id.imageview_menu_download).performClick();
			leaflet.finish();
		}
		AppDriver.waitUntil(() -> Global.getInstance().getDownloadingLeaflets().isEmpty());
		List<LeafletPage> pages = LeafletPageTable.getLeafletPageList(main, 104);
		assertEquals(5, pages.size());
		// A null active network puts the app offline before the downloaded list is opened.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		ExpandableListView menu = main.findViewById(R.id.list_slidermenu);
		menu.expandGroup(1);
		// The last child of drawer group 1 is turned into a flat list position, which also counts
		// the group rows above it.
		int downloaded = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, DrawerSection.CATEGORIES.getSize() - 1));
		// Scrolled first so the child view exists for the click below.
		menu.setSelection(downloaded);
		AppDriver.waitUntil(() -> true);
		menu.performItemClick(menu.getChildAt(downloaded - menu.getFirstVisiblePosition()), downloaded, 0);
		AppDriver.waitUntil(() -> shownIds().containsAll(Arrays.asList(105L, 104L)));
		GridView grid = main.findViewById(R.id.leaflets_list);
		grid.performItemClick(tile(104), position(104), 0);
		// Leaflets from this list are opened for a result, unlike those from the newest grid.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		LeafletActivity leaflet = start(request.intent);
		assertEquals("Strona 1/5", header(leaflet));
		leaflet.findViewById(R.id.imageview_menu_remove).performClick();
		// The leaflet's result is handed back to the main activity by hand so it can drop the
		// removed leaflet from its list.
		shadowOf(main).receiveResult(request.intent, shadowOf(leaflet).getResultCode(), shadowOf(leaflet).getResultIntent());
		AppDriver.waitUntil(() -> !shownIds().contains(104L));
		assertTrue(shownIds().contains(105L));
		assertNull(LeafletTable.getLeafletByServId(main, 104));
		assertEquals(0, LeafletPageTable.getLeafletPageCount(main, 104));
		// The files are deleted asynchronously, so their absence is awaited after the database
		// rows are already gone.
		AppDriver.waitUntil(() -> !leafletFile("104_miniatura.jpg").exists()
				&& pages.stream().noneMatch(page -> leafletFile(page.getImageUrl()).exists()));
	}

	@Test
	public void j17_nearbyShopsAndHours() {
		// The nearby-shops button sits on the tile itself; its dialog lists leaflet 101's three
		// shops in order.
		tile(101).findViewById(R.id.nearby_shops).performClick();
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		AppDriver.waitUntil(() -> list.getChildCount() > 0);
		List<String> shops = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shops.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		assertEquals(Arrays.asList("ul. Marszałkowska 100, Warszawa", "ul. Złota 59, Warszawa", "ul. Wołoska 12, Warszawa"), shops);
		// Tapping a shop opens a second dialog with opening hours first and the phone number last.
		list.getChildAt(shops.indexOf("ul. Złota 59, Warszawa")).performClick();
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
		String hours = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(hours, hours.startsWith("pon: 9-21\n") && hours.endsWith("Telefon: 22 100 10 01"));
		// Leaflet 110 has no nearby shops, which is reported by a toast instead of a dialog.
		tile(110).findViewById(R.id.nearby_shops).performClick();
		AppDriver.waitUntil(() -> "Nie znaleziono sklepów!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j24_surveyAfterReading() throws Exception {
		LeafletActivity leaflet = open(101);
		// The survey service is a private field, read by reflection to wait until a survey is
		// available.
		Field service = LeafletActivity.class.getDeclaredField("surveyService");
		service.setAccessible(true);
		AppDriver.waitUntil(() -> ((SurveysService) service.get(leaflet)).isSurveyAvailable());
		leaflet.findViewById(R.id.imageview_crop).performClick();
		// In crop mode the first back press only leaves crop mode: the activity keeps running and
		// no survey starts.
		leaflet.onBackPressed();
		assertFalse(leaflet.isFinishing() || page(leaflet).findViewById(R.id.CropOverlayView).isShown());
		// started consumes every intent started so far, so the next call sees only intents from
		// the second back press.
		assertNull(started(leaflet, SurveyActivity.class));
		leaflet.onBackPressed();
		// The second back press starts the survey.
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, started(leaflet, SurveyActivity.class)).setup().get();
		assertEquals("Czy znalazłeś w tej gazetce coś dla siebie?", ((TextView) survey.findViewById(R.id.question)).getText().toString());
		EditText code = survey.findViewById(R.id.postcode_editText);
		// A postal code without its dash is refused with an error and the survey stays open;
		// "00-950" is accepted.
		code.setText("00950");
		survey.findViewById(R.id.survey_yes_button).performClick();
		assertEquals("Nieprawidłowy format kodu pocztowego", code.getError().toString());
		assertFalse(survey.isFinishing());
		code.setText("00-950");
		survey.findViewById(R.id.survey_yes_button).performClick();
		assertTrue(survey.isFinishing());
		// The answer reaches the server with the postal code, leaflet 101, survey 1 and answer
		// true.
		AppDriver.waitUntil(() -> TestServer.server().received("survey/answer/").stream().anyMatch(a -> "00-950".equals(a.get("postalCode"))
				&& "101".equals(a.get("leafletId")) && "1".equals(a.get("surveyId")) && "true".equals(a.get("answer"))));
	}
}
