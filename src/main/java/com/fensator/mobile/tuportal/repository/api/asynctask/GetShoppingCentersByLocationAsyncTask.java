/*
 * Loads shopping centers around a point on a background thread and reports them to the listener
 * passed to the constructor. The point and radius come from exactly three Double arguments, or
 * otherwise from the LocationHelper singleton. doInBackground returns 0 when no location is known,
 * -1 when the request or parsing throws, and 1 after filling list with one ShoppingCenter per JSON
 * object. onPostExecute sends 1 to onSuccess and the other codes to onFailed.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.ShoppingCenter;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetShoppingCentersByLocationAsyncTask extends AsyncTask<Double, Void, Integer> {
    private Context context;
    private List<ShoppingCenter> list = new LinkedList<>();
    private AsyncTaskListener<List<ShoppingCenter>> listener;
    private JSONParser jsonParser = new JSONParser();
    /**
     * Fixed paging values: each request asks for entries from 0 onward, up to one million.
     */
    private int from = 0, limit = 1000000;

    public GetShoppingCentersByLocationAsyncTask(Context context, AsyncTaskListener<List<ShoppingCenter>> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Double... params) {
        double location[] = new double[2];
        double radius;
        // Null, or any count other than three such as two values, makes the task ignore the
        // arguments and use LocationHelper instead.
        if (params != null && params.length == 3) {
            location[0] = params[0];
            location[1] = params[1];
            radius = params[2];
        } else {
            location[0] = LocationHelper.getInstance().getLatitude();
            location[1] = LocationHelper.getInstance().getLongitude();
            radius = LocationHelper.getInstance().getRadius();
        }
        // A coordinate of exactly 0.0 is taken as no location, so no request is sent and 0 is
        // returned, which the caller can tell apart from -1.
        if ((location[0] != 0.0) &&
                (location[1] != 0.0)) {
            try {
                List<NameValuePair> param = new LinkedList<NameValuePair>();
                param.add(new BasicNameValuePair("x", location[0] + ""));
                param.add(new BasicNameValuePair("y", location[1] + ""));
                param.add(new BasicNameValuePair("range", radius + ""));
                param.add(new BasicNameValuePair("from", from + ""));
                param.add(new BasicNameValuePair("limit", limit + ""));

                JSONArray jsonObject = jsonParser.getJsonArray(context, RestMetaData.REST_SHOPPING_CENTER_BY_LOCATION, param);
                // If getJsonArray returns null, length() throws here and the catch returns -1.
                for (int i = 0; i < jsonObject.length(); i++) {
                    list.add(new ShoppingCenter(jsonObject.getJSONObject(i)));
                }
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        } else {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // listener is called without a null check, so the constructor needs a non-null one.
        if (result == 1) {
            listener.onSuccess(list, null, null);
        } else {
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
