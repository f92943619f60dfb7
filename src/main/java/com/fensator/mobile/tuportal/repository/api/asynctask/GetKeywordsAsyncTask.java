/*
 * Fetches keyword strings for a location from the keywords endpoint, replaces the local keywords
 * table with them on the main thread, then notifies the listener. doInBackground fills objects;
 * onPostExecute writes to KeywordsTable only on status 1, and afterwards calls onSuccess with the
 * list and the raw array, or onFailed.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.KeywordsTable;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetKeywordsAsyncTask extends AsyncTask<String, Void, Integer> {

	private Context context = null;
	private JSONParser jsonParser;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private AsyncTaskListener<List<String>> listener;
	private List<String> objects;
	private double latitude;
	private double longitude;
	private double radius;
	private boolean isAdult;

	public GetKeywordsAsyncTask(Context context, double latitude, double longitude, double radius, boolean isAdult) {
		this.jsonParser = new JSONParser();
		this.objects = new ArrayList<String>();
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.isAdult = isAdult;
	}

	public void setListener(AsyncTaskListener<List<String>> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		Integer status;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Latitude is sent as "x" and longitude as "y"; string concatenation turns 52.1 into
			// "52.1" and true into "true".
			param.add(new BasicNameValuePair("x", "" + latitude));
			param.add(new BasicNameValuePair("y", "" + longitude));
			param.add(new BasicNameValuePair("adult", "" + isAdult));
			param.add(new BasicNameValuePair("range", "" + radius));
			Logger.info(RestMetaData.REST_KEYWORDS, latitude, longitude, isAdult, radius);
			jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_KEYWORDS, param);
			// A null array still ends with status 1 and an empty list, so the stored keywords are
			// cleared and nothing is inserted.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					objects.add(jsonArray.getString(i));
				}
			}
			status = 1;
		} catch (Exception e) {
			Logger.warning("keywords not found");
			status = -1;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			// Clearing before inserting makes the table hold only this response; both run on the
			// main thread.
			KeywordsTable.clearKeywordsTable(context);
			KeywordsTable.insertKeywords(context, objects);
		}
		// The table is updated even when no listener is set.
		if (listener != null) {
			if (result == 1)
				listener.onSuccess(objects, jsonObject, jsonArray);
			else
				listener.onFailed(result, "");
		}
		super.onPostExecute(result);

	}

}
