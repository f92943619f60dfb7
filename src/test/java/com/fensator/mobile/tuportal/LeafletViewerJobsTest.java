package com.fensator.mobile.tuportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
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
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.activity.LeafletActivity;
import com.fensator.mobile.tuportal.view.activity.MainActivity;
import com.fensator.mobile.tuportal.view.activity.SurveyActivity;
import com.fensator.mobile.tuportal.view.component.PhotoViewPager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11-J17, J24: a leaflet tapped in the newest grid, and what its screen leads to. */
@RunWith(RobolectricTestRunner.class)
public class LeafletViewerJobsTest {

	private MainActivity main;

	@Before
	public void returningUser() {
		Context app = AppDriver.install();
		app.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("term_accept", true).commit();
		LocationHelper.getInstance().saveLocation(52.229676f, 21.012229f);
		LocationHelper.getInstance().saveLocationName("Warszawa");
		main = AppDriver.launch().get();
	}

	/** The on-screen tile of the leaflet with this id in the grid shown. */
	private View tile(long servId) {
		AppDriver.waitUntil(() -> position(servId) >= 0);
		GridView grid = main.findViewById(R.id.leaflets_list);
		grid.setSelection(position(servId));
		AppDriver.waitUntil(() -> true);
		return grid.getChildAt(position(servId) - grid.getFirstVisiblePosition());
	}

	private int position(long servId) {
		GridView grid = main.findViewById(R.id.leaflets_list);
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof Leaflet && ((Leaflet) item).getServId() == servId) return i;
		}
		return -1;
	}

	private LeafletActivity open(long servId) {
		View tile = tile(servId);
		GridView grid = main.findViewById(R.id.leaflets_list);
		grid.performItemClick(tile, position(servId), 0);
		return start(shadowOf(main).getNextStartedActivity());
	}

	private static LeafletActivity start(Intent intent) {
		LeafletActivity leaflet = Robolectric.buildActivity(LeafletActivity.class, intent).setup().get();
		AppDriver.waitUntil(() -> page(leaflet) != null && page(leaflet).getImageView().getDrawable() != null);
		return leaflet;
	}

	/** The page shown. */
	private static CropImageView page(LeafletActivity leaflet) {
		PhotoViewPager pager = leaflet.findViewById(R.id.image_view_page_adapter);
		return pager.getAdapter() == null ? null : pager.findViewWithTag(pager.getCurrentItem());
	}

	/** Waits until the tasks on the thread pool have finished and delivered. */
	private static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppDriver.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	private static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.imageview_menu_pages)).getText().toString();
	}

	private static File leafletFile(String name) {
		return new File(Utils.getAppDataPath(main()) + "/images/leaflets/" + name);
	}

	private static Context main() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	@Test
	public void j11_pagesThroughLeaflet() {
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
		jump.performItemClick(jump.getChildAt(3), 3, 3);
		assertFalse(jump.isShown());
		assertEquals("Strona 4/5", header(leaflet));
	}

	@Test
	public void j12_favouritesRetailerFromLeaflet() {
		LeafletActivity leaflet = open(105);
		View heart = leaflet.findViewById(R.id.imageview_menu_favorite);
		heart.performClick();
		settle();
		assertEquals("ElektroMax", NetworkTable.getNetworkByServID(leaflet, 3).getName());
		heart.performClick();
		assertEquals(0, NetworkTable.isNetworkExist(leaflet, 3));
	}

	@Test
	public void j13_downloadsEveryPage() {
		LeafletActivity leaflet = open(104);
		leaflet.findViewById(R.id.imageview_menu_download).performClick();
		AppDriver.waitUntil(() -> LeafletPageTable.getLeafletPageCount(leaflet, 104) == 5);
		assertEquals(1, LeafletTable.getLeafletByServId(leaflet, 104).getStatus());
		for (LeafletPage page : LeafletPageTable.getLeafletPageList(leaflet, 104)) {
			assertTrue(page.getImageUrl(), leafletFile(page.getImageUrl()).length() > 0);
		}
		assertTrue(leafletFile("104_miniatura.jpg").length() > 0);
	}
}
