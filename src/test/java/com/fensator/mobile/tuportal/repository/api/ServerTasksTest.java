/*
 * Runs the app's server tasks against the stub server and checks both the order and the content of
 * what they return. Each helper passes a TaskResult as the listener, starts the task and blocks in
 * await() until the callback arrives. It then reduces the result to server ids, so one list
 * comparison covers both membership and order. startServer runs once before any test, so every
 * task in the class reaches the same server instance.
 */
package com.fensator.mobile.tuportal.repository.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fensator.mobile.tuportal.TaskResult;
import com.fensator.mobile.tuportal.TestServer;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.model.Shop;
import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletListByNetworkAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetLeafletsFromShoppingCenterAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetNearbyShopsAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetShoppingCentersByLocationAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own tasks against the stand-in server (data: stubs/server/stub-data.txt). */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Keeps the list order, so assertions on the returned ids also check ordering; an ad row shows
	 * up here as id 0.
	 */
	private static List<Long> ids(List<Leaflet> leaflets) {
		List<Long> ids = new ArrayList<>();
		for (Leaflet l : leaflets) ids.add(l.getServId());
		return ids;
	}

	/**
	 * Asks for shopping centres around one fixed point within the given range and returns their
	 * server ids in the order the task delivered them.
	 */
	private static List<Long> centres(double range) throws InterruptedException {
		TaskResult<List<ShoppingCenter>> r = new TaskResult<>();
		new GetShoppingCentersByLocationAsyncTask(app(), r).execute(52.229676, 21.012229, range);
		List<Long> ids = new ArrayList<>();
		for (ShoppingCenter c : r.await().value) ids.add(c.getServerId());
		return ids;
	}

	@Test
	public void shoppingCentresOnlyWithinRangeNearestFirst() throws Exception {
		// Widening the range from 50 to 100 only appends centre 7, so the farther centre sorts
		// after the nearer ones and the first five keep their order.
		assertEquals(Arrays.asList(1L, 3L, 2L, 4L, 5L), centres(50));
		assertEquals(Arrays.asList(1L, 3L, 2L, 4L, 5L, 7L), centres(100));
	}

	@Test
	public void retailerLeafletsCarryTheirAd() throws Exception {
		Retailers retailer = new Retailers();
		retailer.setServId(1);
		TaskResult<GetLeafletListByNetworkAsyncTask> r = new TaskResult<>();
		// This task takes its listener through setListener rather than the constructor and reports
		// itself as the result, so the leaflets are read from the task's getObjects().
		GetLeafletListByNetworkAsyncTask task = new GetLeafletListByNetworkAsyncTask(app(), retailer, false);
		task.setListener(r);
		task.execute();
		List<Leaflet> leaflets = r.await().value.getObjects();
		// leaflet 101's ad follows it as an ad row of its own
		assertEquals(Arrays.asList(101L, 0L, 102L), ids(leaflets));
		// The leaflet row keeps adId 0 while the ad row after it carries adId 1, with the banner's
		// file name in both the thumbnail field and the ad URL field.
		assertEquals("Zielony Koszyk", leaflets.get(0).getDescription());
		assertEquals(0, leaflets.get(0).getAdId());
		assertTrue(leaflets.get(1).isAd());
		assertEquals(1, leaflets.get(1).getAdId());
		assertEquals("baner_zielony_koszyk.png", leaflets.get(1).getThumbnailUrl());
		assertEquals("baner_zielony_koszyk.png", leaflets.get(1).getAdUrl());
		assertEquals("https://sklep.example/zielony-koszyk", leaflets.get(1).getOnClickAdUrl());
		assertEquals(0, leaflets.get(2).getAdId());
	}

	/**
	 * Fetches one page of a mall's leaflets, where from is the offset, limit is the page size and
	 * adult lets adult leaflets through. It returns the ids in delivered order.
	 */
	private static List<Long> mallPage(long mallId, long from, long limit, boolean adult) throws InterruptedException {
		TaskResult<GetLeafletsFromShoppingCenterAsyncTask> r = new TaskResult<>();
		GetLeafletsFromShoppingCenterAsyncTask task = new GetLeafletsFromShoppingCenterAsyncTask(app(), from, limit, adult, false, null);
		task.setListener(r);
		task.execute(mallId);
		return ids(r.await().value.getObjects());
	}

	@Test
	public void mallLeafletsPageNewestFirstAndHideAdultOnes() throws Exception {
		// Mall 1 has five visible leaflets: the page of four starting at offset 0 gives the newest
		// four, and offset 4 gives the fifth, 106.
		assertEquals(Arrays.asList(105L, 101L, 102L, 107L), mallPage(1, 0, 4, false));
		assertEquals(Arrays.asList(106L), mallPage(1, 4, 4, false));
		assertEquals(Arrays.asList(101L, 102L), mallPage(2, 0, 18, false));
		// Mall 2 shows leaflet 109 only when adult is true, and it comes first as the newest.
		assertEquals(Arrays.asList(109L, 101L, 102L), mallPage(2, 0, 18, true));
	}

	/**
	 * Returns the whole TaskResult rather than a list, so a caller can check either the shops or
	 * the failure code.
	 */
	private static TaskResult<List<Shop>> shops(long leafletId) throws InterruptedException {
		Leaflet leaflet = new Leaflet();
		leaflet.setServId(leafletId);
		TaskResult<List<Shop>> r = new TaskResult<>();
		GetNearbyShopsAsyncTask task = new GetNearbyShopsAsyncTask(app());
		task.setListener(r);
		task.execute(leaflet);
		return r.await();
	}

	@Test
	public void nearbyShopsNearestFirstOrMinusThreeWhenNone() throws Exception {
		List<Shop> found = shops(101).value;
		assertEquals(3, found.size());
		// Only the first entry is checked by id, which tests the nearest-first sort rather than
		// just which shops are included.
		assertEquals(3, found.get(0).getId());
		assertEquals("shop-3", found.get(0).getLocationId());
		// Leaflet 110 has no nearby shop, and the task reports this through onFailed with code -3
		// rather than with an empty list.
		assertEquals(Integer.valueOf(-3), shops(110).failed);
	}
}
