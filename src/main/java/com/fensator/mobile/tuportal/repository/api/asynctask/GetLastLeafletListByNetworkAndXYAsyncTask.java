/*
 * Requests the most recent leaflet of one retailer network near the given coordinates and range,
 * builds a Leaflet from the returned JSON object, and notifies the listener with this task and the
 * raw JSON. Callers then read getObject, getNetwork and isAdult. A download failure and a
 * cancellation are both reported through onFailed with -1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetLastLeafletListByNetworkAndXYAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context context = null;
	private JSONParser jsonParser;
	private JSONObject json;
	private boolean adult = false;
	private Leaflet object;
	private Retailers network;
	private AsyncTaskListener<GetLastLeafletListByNetworkAndXYAsyncTask> listener;
	private double range;
	private double x;
	private double y;

	public GetLastLeafletListByNetworkAndXYAsyncTask(Context context, Retailers network, boolean adult, double x, double y, double range) {
		this.jsonParser = new JSONParser();
		this.context = context;
		this.adult = adult;
		this.network = network;
		this.range = range;
		this.x = x;
		this.y = y;

	}

	public void setListener(AsyncTaskListener<GetLastLeafletListByNetworkAndXYAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The retailer's server id is read inside the try, so a null network ends in status
			// -1.
			param.add(new BasicNameValuePair("id", "" + network.getServId()));
			param.add(new BasicNameValuePair("isAdult", "" + adult));
			param.add(new BasicNameValuePair("x", "" + x));
			param.add(new BasicNameValuePair("y", "" + y));
			param.add(new BasicNameValuePair("range", "" + range));

			json = jsonParser.getJsonObject(context, RestMetaData.REST_RETAILER_LAST_LEAFLET_BY_XY, param);
			// A null response leaves object null while the status is still 1, so onSuccess can be
			// followed by getObject returning null.
			if (json != null) {
				object = new Leaflet(json);

			}

			status = 1;
		} catch (Exception e) {
			// The log tag is the simple class name taken after the last dot; "" + getMessage()
			// logs "null" when the exception has no message.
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
				listener.onSuccess(this, json, null);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

	/**
	 * Cancellation uses the same code, -1, as a failed download.
	 */
	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onFailed(-1, "error");
		}
		super.onCancelled();
	}

	public boolean isAdult() {
		return adult;
	}

	public Leaflet getObject() {
		return object;
	}

	public Retailers getNetwork() {
		return network;
	}

}
