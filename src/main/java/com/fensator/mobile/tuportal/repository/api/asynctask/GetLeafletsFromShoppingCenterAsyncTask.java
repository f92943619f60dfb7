/*
 * Fetches the leaflets of one shopping center, whose id is the first execute argument, and parses
 * each item with Leaflet.parseNewRest into a list that getObjects returns. The request is a GET
 * that carries the paging bounds and the adult flag. The status is 1 when a response arrived, 0
 * when the parser returned null and -1 on any exception. onPostExecute maps 1 to onSuccess and the
 * other codes to onFailed, but only when a listener is set.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLeafletsFromShoppingCenterAsyncTask extends AsyncTask<Long, Void, Integer> {

    private Context context = null;
    private JSONParser jsonParser = null;
    private List<Leaflet> objects;
    private long from = 0;
    private long limit = 0;
    private boolean adult = false;
    private boolean nationwide = false;
    private JSONArray jsonArray;


    private AsyncTaskListener<GetLeafletsFromShoppingCenterAsyncTask> listener;

    public GetLeafletsFromShoppingCenterAsyncTask(Context context, long from, long limit, boolean adult, boolean nationwide, String category) {
        this.jsonParser = new JSONParser();
        this.context = context;
        this.objects = new LinkedList<Leaflet>();
        this.from = from;
        this.limit = limit;
        this.adult = adult;
        this.nationwide = nationwide;
    }


    public void setListener(AsyncTaskListener<GetLeafletsFromShoppingCenterAsyncTask> listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Long... args) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("from", from + ""));
        param.add(new BasicNameValuePair("limit", limit + ""));
        // The flag is sent as the text "true" or "false", not as "1" or "0".
        param.add(new BasicNameValuePair("isAdult", Boolean.toString(adult)));
        // execute must be given at least one Long. This line is outside the try, so an empty
        // argument array throws here instead of returning -1.
        param.add(new BasicNameValuePair("mallId", args[0] + ""));

        try {
            Logger.debug("start");
            jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_LEAFLETS_BY_SHOPPING_CENTER, param, JSONParser.METHOD_GET);
            Logger.debug("end");
            int result = 0;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Leaflet l = Leaflet.parseNewRest(jsonObject);
                    objects.add(l);
                }
                // An empty array still gives 1; only a null response gives 0.
                result = 1;
            }
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With no listener set, the status is not reported anywhere.
        if (listener != null) {
            if (result == 1) {
                listener.onSuccess(this, null, null);
            } else {
                listener.onFailed(result, "error");
            }
        }
        super.onPostExecute(result);
    }

    public long getFrom() {
        return from;
    }

    public boolean isAdult() {
        return adult;
    }

    public List<Leaflet> getObjects() {
        return objects;
    }
}
