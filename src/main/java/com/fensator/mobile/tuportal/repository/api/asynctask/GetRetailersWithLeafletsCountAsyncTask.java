/*
 * Loads retailers with their leaflet counts into an insertion-ordered map. doInBackground asks
 * addRestParams for the parameters and the URL, then maps each array element to a Retailers key
 * and its "leafletCount" value. The base class queries by the user's location and radius; the
 * subclass overrides addRestParams to query by shopping center. Any exception becomes -1 and
 * onFailed.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the retailers around the user's location, each with its count of leaflets. Returns 1 on
 * success and -1 on any error.
 */
public class GetRetailersWithLeafletsCountAsyncTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    /**
     * LinkedHashMap keeps the server's order. A key equal to an earlier one replaces that count
     * but keeps its first position.
     */
    private Map<Retailers, Integer> map = new LinkedHashMap<>();
    private AsyncTaskListener<Map<Retailers, Integer>> listener;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Protected so that the subclass can send it too.
     */
    protected boolean adult;

    public GetRetailersWithLeafletsCountAsyncTask(Context context, AsyncTaskListener<Map<Retailers, Integer>> listener, boolean adult) {
        this.context = context;
        this.listener = listener;
        this.adult = adult;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            List<NameValuePair> param = new LinkedList<NameValuePair>();
            // The hook both fills param and picks the endpoint, so an override controls the whole
            // request.
            String url = addRestParams(param);
            JSONArray jsonArray = jsonParser.getJsonArray(context, url, param);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The count is read from the same element the Retailers key was built from.
                map.put(new Retailers(jsonObject), JSONParser.getInt(jsonObject, "leafletCount"));
            }
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Adds the request parameters and returns the address to ask.
     */
    protected String addRestParams(List<NameValuePair> param) {
        // As in the leaflet lists, latitude is sent as "x" and longitude as "y".
        param.add(new BasicNameValuePair("x", LocationHelper.getInstance().getLatitude() + ""));
        param.add(new BasicNameValuePair("y", LocationHelper.getInstance().getLongitude() + ""));
        param.add(new BasicNameValuePair("range", LocationHelper.getInstance().getRadius() + ""));
        param.add(new BasicNameValuePair("isAdult", Boolean.toString(adult)));
        return RestMetaData.REST_RETAILERS_WITH_LEAFLET_COUNT;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 1) {
            listener.onSuccess(map, null, null);
        } else {
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
