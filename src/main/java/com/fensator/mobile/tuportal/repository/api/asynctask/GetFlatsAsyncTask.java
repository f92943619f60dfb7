/*
 * Downloads one page of flat leaflets from a REST endpoint on a background thread and reports the
 * outcome to an optional listener on the main thread. doInBackground builds paging and location
 * parameters, picks the endpoint from the byLocation flag, turns each element of the returned JSON
 * array into a Leaflet appended to the leaflets list, and returns one of three status codes.
 * onPostExecute maps DOWNLOADED to onSuccess and every other code to onFailed. The listener
 * receives only this task, so callers read the results back through getObjects, getFrom and
 * getLimit.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.velnoza.androidlogger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFlatsAsyncTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Status codes returned by doInBackground; only DOWNLOADED leads to onSuccess, while EMPTY and
	 * the problem code both go to onFailed as the result code.
	 */
	public static final int DOWNLOADED = 1;
	public static final int EMPTY = 0;
	public static final int PROBLEM_DURING_DOWNLOADING = -1;
	/**
	 * Sent as the "range" parameter; Double.toString formats it as "100.0".
	 */
	private static final double FLATS_RANGE = 100;

	private AsyncTaskListener<GetFlatsAsyncTask> listener;
	private Context context = null;
	private long from;
	private long limit;
	/**
	 * Protected so a subclass overriding parseToLeafletsList can fill it; it is written on the
	 * background thread and should be read only after onPostExecute.
	 */
	protected List<Leaflet> leaflets = new LinkedList<>();
	private boolean byLocation = false;

	public GetFlatsAsyncTask(Context context, long from, long limit, boolean byLocation) {
		this.context = context;
		this.from = from;
		this.limit = limit;
		this.byLocation = byLocation;
	}

	public void setListener(AsyncTaskListener<GetFlatsAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer status;
		try {
			List<NameValuePair> restParams = createRestParams();
			String restUrl = getSuitableRestUrl(restParams);
			// An empty URL, which an overriding getSuitableRestUrl may return, counts as a failure
			// and no request is made.
			if (restUrl.isEmpty()) {
				status = PROBLEM_DURING_DOWNLOADING;
			} else {
				Logger.debug("getFlatsAsync", restUrl, restParams);
				JSONParser parser = new JSONParser();
				JSONArray jsonArray;
				jsonArray = parser.getJsonArray(context, restUrl, restParams, JSONParser.METHOD_GET);
				// A null array means the server sent no data; this is EMPTY (0), not an error, yet
				// the listener still sees it through onFailed with code 0.
				if (jsonArray != null) {
					parseToLeafletsList(jsonArray);
					status = DOWNLOADED;
				} else {
					status = EMPTY;
				}
			}
		} catch (JSONException | IOException e) {
			Logger.error(e);
			status = PROBLEM_DURING_DOWNLOADING;
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			if (result == DOWNLOADED)
				listener.onSuccess(this, null, null);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

	protected void parseToLeafletsList(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject leaflet = jsonArray.getJSONObject(i);
			final Leaflet l = new Leaflet(leaflet);
			leaflets.add(l);
		}
	}

	private List<NameValuePair> createRestParams() {
		List<NameValuePair> result = new ArrayList<>();
		// For example, from 2 and limit 20 send pageIndex=2 and pageSize=20.
		result.add(new BasicNameValuePair("pageIndex", Long.toString(from)));
		result.add(new BasicNameValuePair("pageSize", Long.toString(limit)));
		// Location parameters are added for both endpoints, whatever byLocation says.
		addLocationParameters(result);
		return result;
	}

	/**
	 * The parameter list is unused here but is passed so that subclasses can choose a URL based on
	 * it.
	 */
	protected String getSuitableRestUrl(List<NameValuePair> restParams) {
		return byLocation ? RestMetaData.REST_FLATS_LOCATION : RestMetaData.REST_FLATS_ALL;
	}

	private void addLocationParameters(List<NameValuePair> param) {
		// Coordinates are read from the LocationHelper singleton at request time, not when the
		// task is built.
		param.add(new BasicNameValuePair("latitude", Double.toString(LocationHelper.getInstance().getLatitude())));
		param.add(new BasicNameValuePair("longitude", Double.toString(LocationHelper.getInstance().getLongitude())));
		param.add(new BasicNameValuePair("range", Double.toString(FLATS_RANGE)));
	}

	public long getFrom() {
		return from;
	}

	public long getLimit() {
		return limit;
	}

	public List<Leaflet> getObjects() {
		return leaflets;
	}
}
