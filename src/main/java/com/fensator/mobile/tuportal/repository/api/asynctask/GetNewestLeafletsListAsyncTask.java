/*
 * Loads one page of leaflets near the user and exposes them through getObjects. doInBackground
 * builds the shared parameters, lets getSuitableRestUrl add its own and choose the endpoint,
 * fetches a JSON array and appends one Leaflet per element. Subclasses override only
 * getSuitableRestUrl. Network and JSON errors end as PROBLEM_DURING_DOWNLOADING.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.Utils;
import com.velnoza.androidlogger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloads one page (from, limit) of the newest leaflets around the user's location, newest
 * first. Subclasses narrow the list through getSuitableRestUrl. The list from getObjects is
 * mutable, because callers insert rows into it.
 */
public class GetNewestLeafletsListAsyncTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Status codes passed to onPostExecute.
	 */
	public static final int DOWNLOADED = 1;
	public static final int PROBLEM_DURING_DOWNLOADING = -1;

	private AsyncTaskListener<GetNewestLeafletsListAsyncTask> listener;
	private Context context = null;
	private long from;
	private long limit;
	/**
	 * Filled by parseToLeafletsList, and visible to subclasses.
	 */
	protected List<Leaflet> leaflets = new LinkedList<>();

	public GetNewestLeafletsListAsyncTask(Context context, long from, long limit) {
		this.context = context;
		this.from = from;
		this.limit = limit;
	}

	public void setListener(AsyncTaskListener<GetNewestLeafletsListAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer status;
		try {
			// The base parameters are built first so that getSuitableRestUrl can append to the
			// same list.
			List<NameValuePair> restParams = createRestParams();
			String restUrl = getSuitableRestUrl(restParams);
			Logger.debug("getNewestLeafletsAsync", restUrl, restParams);
			JSONArray jsonArray = new JSONParser().getJsonArray(context, restUrl, restParams);
			// If parsing throws partway, the leaflets already added stay in the list, but the
			// listener gets onFailed.
			parseToLeafletsList(jsonArray);
			status = DOWNLOADED;
		} catch (JSONException | IOException e) {
			Logger.error(e);
			status = PROBLEM_DURING_DOWNLOADING;
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			// Passes the task itself; the caller reads getObjects and getFrom.
			if (result == DOWNLOADED)
				listener.onSuccess(this, null, null);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

	/**
	 * Appends to the list rather than replacing it, one Leaflet per array element, in the server's
	 * order.
	 */
	protected void parseToLeafletsList(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			leaflets.add(new Leaflet(jsonArray.getJSONObject(i)));
		}
	}

	private List<NameValuePair> createRestParams() {
		List<NameValuePair> result = new ArrayList<>();
		// The paging window: from 20 with limit 10 sends "20" and "10".
		result.add(new BasicNameValuePair("from", Long.toString(from)));
		result.add(new BasicNameValuePair("limit", Long.toString(limit)));
		// Latitude is sent as "x" and longitude as "y".
		result.add(new BasicNameValuePair("x", Double.toString(LocationHelper.getInstance().getLatitude())));
		result.add(new BasicNameValuePair("y", Double.toString(LocationHelper.getInstance().getLongitude())));
		// The search radius from LocationHelper is sent as "range".
		result.add(new BasicNameValuePair("range", Double.toString(LocationHelper.getInstance().getRadius())));
		// The adult filter follows the user's setting, read through Utils.
		result.add(new BasicNameValuePair("isAdult", Boolean.toString(Utils.isAdultChecked(context))));
		return result;
	}

	/**
	 * Subclasses add their own parameter and return their own endpoint.
	 */
	protected String getSuitableRestUrl(List<NameValuePair> restParams) {
		return RestMetaData.REST_LEAFLETS_NEWEST;
	}

	/**
	 * Returned so callers can tell which page this result belongs to.
	 */
	public long getFrom() {
		return from;
	}

	public List<Leaflet> getObjects() {
		return leaflets;
	}
}
