/*
 * Downloads one leaflet for offline reading. First it fetches the page list, then every page image
 * and the thumbnail, and only then rewrites the leaflet's page rows. The parsed pages are also
 * stored on the Leaflet handed to onSuccess. Any exception aborts the run with status -1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.LeafletPageTable;
import com.fensator.mobile.tuportal.repository.file.Path;
import com.fensator.mobile.tuportal.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Saves a leaflet for offline use: its pages go to LeafletPageTable, and each page image and the
 * "<servId>_miniatura.jpg" thumbnail go to <app data>/images/leaflets/. The listener is always
 * called back, so the download queue moves on.
 */
public class DownloadLeafletAsyncTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * 8 KiB per read when copying image bytes.
	 */
	private static final int BUFFER_SIZE = 8192;

	private Context context = null;
	private JSONParser jsonParser;
	private JSONArray jsonArray;
	private AsyncTaskListener<Leaflet> listener;
	private Leaflet leaflet;

	public DownloadLeafletAsyncTask(Context context, AsyncTaskListener<Leaflet> listener, Leaflet leaflet) {
		this.jsonParser = new JSONParser();
		this.context = context;
		this.listener = listener;
		this.leaflet = leaflet;
	}

	@Override
	protected Integer doInBackground(Void... nul) {
		Integer status;
		try {
			// The "large_screen" setting is handed to every LeafletPage built below.
			boolean largeScreen = context.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).getBoolean("large_screen", false);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Pages are requested by the leaflet's server id.
			param.add(new BasicNameValuePair("id", "" + leaflet.getServId()));
			jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_LEAFLET_PAGE_LIST, param);
			List<LeafletPage> pages = new ArrayList<LeafletPage>();
			for (int i = 0; i < jsonArray.length(); i++) {
				LeafletPage page = new LeafletPage(jsonArray.getJSONObject(i), largeScreen);
				// Links each page to the server id, which is also the key used later to delete and
				// insert rows.
				page.setLeafletId(leaflet.getServId());
				pages.add(page);
			}
			// A stored leaflet whose page rows differ from numberOfPages is dropped as corrupted.
			if (pages.size() != leaflet.getPages()) {
				throw new IOException("Pages: " + pages.size() + " of " + leaflet.getPages());
			}
			leaflet.setPageList(pages);
			String leafletsPath = Utils.getAppDataPath(context) + "/images/leaflets/";
			// All images are fetched before the database changes, so a failed download leaves the
			// earlier rows as they were.
			for (LeafletPage page : pages) {
				// Each page image is saved under the same relative name it has on the server.
				download(RestMetaData.REST_IMAGES_PAGE_URL + page.getImageUrl(), leafletsPath + page.getImageUrl());
			}
			download(RestMetaData.REST_IMAGES_PAGE_URL + leaflet.getThumbnailUrl(), leafletsPath + leaflet.getServId() + "_miniatura.jpg");
			// Rows of an earlier download are replaced, so the count stays numberOfPages.
			LeafletPageTable.deleteLeafletPages(context, leaflet.getServId());
			for (LeafletPage page : pages) {
				LeafletPageTable.insertLeafletPage(context, page);
			}
			status = 1;
		} catch (Exception e) {
			// Logs under the simple class name, the last dot-separated part.
			String[] classPath = this.getClass().getName().split("\\.");
			e.printStackTrace();
			Log.w("" + classPath[classPath.length - 1], "" + e.getMessage());
			status = -1;
		}

		return status;
	}

	/**
	 * Copies the bytes at url into the file at path, making its folders first.
	 */
	private void download(String url, String path) throws IOException {
		// Creates the target's parent folders before opening the output file.
		Path file = new Path(path);
		file.getParent().createDirectory();
		InputStream in = new URL(url).openStream();
		OutputStream out = file.getOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			// Both streams are closed whether or not the copy threw.
			in.close();
			out.close();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// On success the listener gets the leaflet, now holding its page list, together with
			// the raw page array.
			if (result == 1)
				listener.onSuccess(leaflet, null, jsonArray);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

}
