/*
 * Fetches the elements of one leaflet page, identified by the page's server id, turning each JSON
 * array entry into a LeafletElement. The listener gets this task and the raw array, and
 * getLeafletPage tells the callback which page the elements in getObjects belong to.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.LeafletElement;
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

public class GetLeafletPageElementsAsyncTask extends AsyncTask<Void, Void, Integer> {

	private Context context = null;
	private JSONParser jsonParser;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private AsyncTaskListener<GetLeafletPageElementsAsyncTask> listener;
	private List<LeafletElement> objects;
	private LeafletPage page;

	public GetLeafletPageElementsAsyncTask(Context context, LeafletPage page) {
		this.jsonParser = new JSONParser();
		this.objects = new ArrayList<LeafletElement>();
		this.context = context;
		this.page = page;
	}

	public void setListener(AsyncTaskListener<GetLeafletPageElementsAsyncTask> listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... nul) {
		Integer status;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Only the page's server id is sent, under the name "id".
			param.add(new BasicNameValuePair("id", "" + page.getServId()));
			jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_LEAFLET_PAGE_ELEMENTS, param);
			// A null array still gives status 1, with an empty element list.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					objects.add(new LeafletElement(jsonArray.getJSONObject(i)));
				}
			}
			status = 1;
		} catch (Exception e) {
			// The log tag is the simple class name; any exception, including a malformed element,
			// yields -1.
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

	public List<LeafletElement> getObjects() {
		return objects;
	}

	public LeafletPage getLeafletPage() {
		return this.page;
	}

}
