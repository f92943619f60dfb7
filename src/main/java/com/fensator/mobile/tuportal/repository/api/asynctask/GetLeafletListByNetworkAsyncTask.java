/*
 * Downloads the leaflet list of one retailer network around the current location from
 * LocationHelper. Each array element wraps a leaflet serialized as a JSON string plus optional ad
 * fields, which are copied onto the Leaflet. Status 1 goes to onSuccess; 0 (no data), -1 (error)
 * and -2 (cancelled) go to onFailed, and callers read getObjects and getNetwork afterwards.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLeafletListByNetworkAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context context;
	private JSONParser jsonParser;
	private List<Leaflet> objects;
	private boolean adult;
	private Retailers network;
	private AsyncTaskListener<GetLeafletListByNetworkAsyncTask> listener;
	private LocationHelper helper;

	public GetLeafletListByNetworkAsyncTask(Context context, Retailers network, boolean adult) {
		this.jsonParser = new JSONParser();
		this.objects = new ArrayList<Leaflet>();
		this.context = context;
		this.adult = adult;
		this.network = network;
	}

	public void setListener(AsyncTaskListener<GetLeafletListByNetworkAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status;
		List<NameValuePair> param = createRestParams();
		try {
			JSONArray jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_RETAILER_LEAFLET_LIST, param);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// The "leaflet" field holds JSON encoded as a string, so it is parsed a second
					// time into an object.
					String s = jsonObject.getString("leaflet");
					JSONObject leaflet = new JSONObject(s);
					Leaflet l = new Leaflet(leaflet);
					String adId = jsonObject.getString("adId");
					// An empty adId means the entry has no ad; otherwise Integer.parseInt converts
					// it, e.g. "123" becomes 123, and a non-numeric value or one beyond int range
					// throws and fails the whole task with -1.
					if (!adId.equals("")) {
						long bannerId = Integer.parseInt(adId);
						String bannerImg = jsonObject.getString("adImg");
						String bannerClick = jsonObject.getString("adUrl");
						l.setAdId(bannerId);
						// The "adImg" value is stored through setAdUrl and "adUrl" through
						// setOnClickAdUrl.
						l.setAdUrl(bannerImg);
						l.setOnClickAdUrl(bannerClick);
					}
					objects.add(l);
				}
				status = 1;
			} else {
				// No array means no data: status 0, reported through onFailed.
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}

		return status;
	}

	private List<NameValuePair> createRestParams() {
		List<NameValuePair> result = new LinkedList<>();
		result.add(new BasicNameValuePair("networkId", Long.toString(network.getServId())));
		result.add(new BasicNameValuePair("isAdult", Boolean.toString(adult)));
		// Latitude goes out as "x", longitude as "y", and the helper's radius as "range", all read
		// from the LocationHelper singleton when the request is built.
		result.add(new BasicNameValuePair("x", Double.toString(LocationHelper.getInstance().getLatitude())));
		result.add(new BasicNameValuePair("y", Double.toString(LocationHelper.getInstance().getLongitude())));
		result.add(new BasicNameValuePair("range", Double.toString(LocationHelper.getInstance().getRadius())));
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (listener != null) {
			if (result == 1)
				listener.onSuccess(this, null, null);
			else
				listener.onFailed(result, "error");
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			// -2 lets the listener tell a cancellation apart from the 0 and -1 download outcomes.
			listener.onFailed(-2, "error");
		}
		super.onCancelled();
	}

	public boolean isAdult() {
		return adult;
	}

	public List<Leaflet> getObjects() {
		return objects;
	}

	public Retailers getNetwork() {
		return network;
	}

}
