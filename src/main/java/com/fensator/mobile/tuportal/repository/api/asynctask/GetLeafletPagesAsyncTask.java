/*
 * Fetches the page list of one leaflet and builds a LeafletPage for each entry, passing in a
 * large-screen flag read from shared preferences. A first argument of "flat" selects the flat
 * endpoint with "leafletId" sent through getJsonArrayGET; anything else uses the regular endpoint
 * with "id". The listener receives this task and the raw array, and getObjects holds the pages
 * once onSuccess has fired.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLeafletPagesAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context context = null;
	private JSONParser jsonParser;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private AsyncTaskListener<GetLeafletPagesAsyncTask> listener;
	private List<LeafletPage> objects;
	private Leaflet leaflet;

	public GetLeafletPagesAsyncTask(Context context, Leaflet leaflet) {
		this.jsonParser = new JSONParser();
		this.objects = new ArrayList<LeafletPage>();
		this.context = context;
		this.leaflet = leaflet;
	}

	public void setListener(AsyncTaskListener<GetLeafletPagesAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status;
		try {
			// Reads "large_screen" from the "fensator.tuportal.SETTINGS" preferences, defaulting
			// to false, so that each page can pick its layout.
			boolean largeScreen = context.getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE).getBoolean("large_screen", false);
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Raises the worker thread to the highest priority, the opposite of the image loader.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// The length check comes first, so execute() with no arguments takes the regular
			// branch; a null first argument throws and yields -1.
			if (params.length > 0 && params[0].equals("flat")) {
				param.add(new BasicNameValuePair("leafletId", "" + leaflet.getServId()));
				jsonArray = jsonParser.getJsonArrayGET(context, RestMetaData.REST_FLAT_LEAFLET_PAGE_LIST, param);
			} else {
				Log.d("page1", leaflet.getServId() + " " + largeScreen);
				param.add(new BasicNameValuePair("id", "" + leaflet.getServId()));
				jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_LEAFLET_PAGE_LIST, param);
			}
			// A null array still gives status 1 with no pages.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					objects.add(new LeafletPage(jsonArray.getJSONObject(i), largeScreen));
				}
			}
			status = 1;
		} catch (Exception e) {
			String[] classPath = this.getClass().getName().split("\\.");
			e.printStackTrace();
			Log.w("" + classPath[classPath.length - 1], "" + e.getMessage());
			status = -1;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			if (result == 1)
				listener.onSuccess(this, jsonObject, jsonArray);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

	public List<LeafletPage> getObjects() {
		return objects;
	}

	public Leaflet getLeaflet() {
		return this.leaflet;
	}

}
