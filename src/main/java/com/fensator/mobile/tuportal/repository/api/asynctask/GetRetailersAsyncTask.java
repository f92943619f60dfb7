/*
 * Loads the full retailer list with an empty-parameter request and builds one Retailers per array
 * element. On success the list goes to onSuccess, and any exception becomes -1 and onFailed. The
 * listener comes through the constructor.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * Loads every retailer (for the loyalty cards). Returns 1 on success and -1 on any error.
 */
public class GetRetailersAsyncTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    /**
     * Filled in the server's order. It can hold some entries when a later element fails to parse.
     */
    private List<Retailers> list = new LinkedList<>();
    private AsyncTaskListener<List<Retailers>> listener;
    private JSONParser jsonParser = new JSONParser();

    public GetRetailersAsyncTask(Context context, AsyncTaskListener<List<Retailers>> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // No parameters are sent, so the list is not filtered by location.
            JSONArray jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_RETAILERS, new LinkedList<NameValuePair>());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Retailers(jsonArray.getJSONObject(i)));
            }
            // Returned only after every element was parsed.
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 1) {
            // Hands over the same list object the task filled.
            listener.onSuccess(list, null, null);
        } else {
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
