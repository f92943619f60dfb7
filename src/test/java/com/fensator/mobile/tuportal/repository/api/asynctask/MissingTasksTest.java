/*
 * Runs the leaflet-list, retailer, config, version and download tasks against the stub server and
 * checks what each one returns. Every task reports to a TaskResult and the test blocks in await().
 * Lists are reduced to server ids, and retailer maps become a sorted id-to-count map, so each
 * assertion is a plain list or string comparison. The download test also reads back the pages the
 * task stored in the database and the image files under the app's data path.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fensator.mobile.tuportal.TaskResult;
import com.fensator.mobile.tuportal.TestServer;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.model.Version;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tasks of leaflet lists, retailers, version, config and offline download against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MissingTasksTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs one of the newest-leaflet tasks and returns the ids in delivered order. It inserts a
	 * blank Leaflet at index 0 and then skips it with subList(1, …), so the ids are exactly the
	 * task's rows. The insert needs the list from getObjects() to be modifiable.
	 */
	private static List<Long> newest(GetNewestLeafletsListAsyncTask task) throws InterruptedException {
		TaskResult<GetNewestLeafletsListAsyncTask> r = new TaskResult<>();
		task.setListener(r);
		task.execute();
		List<Leaflet> leaflets = r.await().value.getObjects();
		leaflets.add(0, new Leaflet());
		List<Long> ids = new ArrayList<>();
		for (Leaflet l : leaflets.subList(1, leaflets.size())) ids.add(l.getServId());
		return ids;
	}

	@Test
	public void newestLeafletsPageNewestFirstAndCategoryOrTokenNarrows() throws Exception {
		// The full newest-first order of all eight leaflets; the other cases are judged against
		// it.
		List<Long> all = Arrays.asList(105L, 101L, 104L, 102L, 107L, 106L, 108L, 110L);
		assertEquals(all, newest(new GetNewestLeafletsListAsyncTask(app(), 0, 18)));
		// Offset 3 with limit 3 must give elements 3 to 5 of that order, namely 102, 107 and 106.
		assertEquals(all.subList(3, 6), newest(new GetNewestLeafletsListAsyncTask(app(), 3, 3)));
		// The category and search-token variants keep the same paging and still sort newest first,
		// but return only the matching leaflets.
		assertEquals(Arrays.asList(105L, 106L), newest(new GetNewestLeafletsListFromCategoryAsyncTask(app(), 0, 18, "Elektronika")));
		assertEquals(Arrays.asList(106L), newest(new GetNewestLeafletsListWithSearchTokenAsyncTask(app(), 0, 18, "laptop")));
	}

	/**
	 * Returns the whole TaskResult so a caller can read the value, the raw JSON or the failure
	 * code.
	 */
	private static TaskResult<String> config(String key) throws InterruptedException {
		TaskResult<String> r = new TaskResult<>();
		GetConfigParameterAsyncTask task = new GetConfigParameterAsyncTask(app());
		task.setListener(r);
		task.execute(key);
		return r.await();
	}

	@Test
	public void configAnswersTheAskedKeyAndVersionAsTheServerSays() throws Exception {
		TaskResult<String> r = config("lealfet_image_url_mobile");
		// The raw JSON handed to onSuccess carries the requested key back as id. The value is the
		// server's base URL plus a path, so it follows whatever port the server picked.
		assertEquals("lealfet_image_url_mobile", JSONParser.getString(r.json, "id"));
		assertEquals(TestServer.server().getBaseUrl() + "img/pages/", r.value);
		// An unknown key makes the task fail with code -1.
		assertEquals(Integer.valueOf(-1), config("no_such_key").failed);

		TaskResult<CheckVersionAsyncTask> v = new TaskResult<>();
		CheckVersionAsyncTask task = new CheckVersionAsyncTask(app());
		task.setListener(v);
		task.execute();
		Version version = v.await().value.getResult();
		// The version is compared with a direct request to the same endpoint, so the test holds
		// for whatever the server answers. The version arrives as a string and is parsed for the
		// comparison.
		JSONObject said = new JSONParser().getJsonObject(app(), RestMetaData.REST_CHECK_VERSION, new ArrayList<>());
		assertEquals(said.getBoolean("required"), version.required);
		assertEquals(said.getInt("version"), Integer.parseInt(version.version));
	}

	/**
	 * The task already holds r from its constructor, so it only needs to be started. The entries
	 * are re-keyed by retailer server id in a TreeMap, so toString lists the ids in ascending
	 * order whatever order the result map had.
	 */
	private static Map<Long, Integer> counts(GetRetailersWithLeafletsCountAsyncTask task, TaskResult<Map<Retailers, Integer>> r)
			throws InterruptedException {
		task.execute();
		Map<Long, Integer> counts = new TreeMap<>();
		for (Map.Entry<Retailers, Integer> e : r.await().value.entrySet()) counts.put(e.getKey().getServId(), e.getValue());
		return counts;
	}

	@Test
	public void retailersComeWithTheirLeafletCounts() throws Exception {
		TaskResult<Map<Retailers, Integer>> r = new TaskResult<>();
		// All nine retailers appear, including those with no leaflets. The mall variant for mall 1
		// lists only retailers 1, 3 and 4.
		assertEquals("{1=2, 2=1, 3=2, 4=1, 5=1, 6=0, 7=1, 8=0, 9=0}", counts(new GetRetailersWithLeafletsCountAsyncTask(app(), r, false), r).toString());
		r = new TaskResult<>();
		assertEquals("{1=2, 3=2, 4=1}", counts(new GetShoppingCenterRetailersWithLeafletsCountAsyncTask(app(), r, 1, false), r).toString());
		TaskResult<List<Retailers>> all = new TaskResult<>();
		new GetRetailersAsyncTask(app(), all).execute();
		assertEquals(9, all.await().value.size());
	}

	/**
	 * Only the id, the page count and the thumbnail name are set on the leaflet handed to the
	 * task.
	 */
	private static TaskResult<Leaflet> download(long servId, int pages) throws InterruptedException {
		Leaflet leaflet = new Leaflet();
		leaflet.setServId(servId);
		leaflet.setPages(pages);
		leaflet.setThumbnailUrl("l" + servId + "_p1_mini.png");
		TaskResult<Leaflet> r = new TaskResult<>();
		new DownloadLeafletAsyncTask(app(), r, leaflet).execute();
		return r.await();
	}

	@Test
	public void downloadStoresEveryPageAndTheThumbnailOrFails() throws Exception {
		// On success, failed stays null because onFailed never ran.
		assertNull(download(101, 4).failed);
		String dir = Utils.getAppDataPath(app()) + "/images/leaflets/";
		List<LeafletPage> pages = LeafletPageTable.getLeafletPageList(app(), 101);
		assertEquals(4, pages.size());
		// Each stored page's image name must point to a non-empty file under images/leaflets, and
		// the thumbnail is stored as <id>_miniatura.jpg.
		for (LeafletPage page : pages) assertTrue(page.getImageUrl(), new File(dir + page.getImageUrl()).length() > 0);
		assertTrue(new File(dir + "101_miniatura.jpg").length() > 0);
		// Leaflet 999 makes the download fail with -1, and no pages are stored for it.
		assertEquals(Integer.valueOf(-1), download(999, 3).failed);
		assertEquals(0, LeafletPageTable.getLeafletPageCount(app(), 999));
	}
}
