/*
 * Requests category drawer items near a location on a background thread and hands them to a
 * listener on the UI thread. doInBackground builds x, y, range and isAdult parameters, turns each
 * returned JSON object into a DrawerItem and drops any item titled SHOPPING_CENTER. onPostExecute
 * then passes the kept items and the raw array to the listener set through setListener.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.DrawerItem;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetShoppingCentersAsyncTask extends AsyncTask<Double, Void, Integer> {
    /**
     * Matched exactly and case-sensitively against each item's title, so only that exact spelling
     * is left out.
     */
    public static final String SHOPPING_CENTER = "Galerie";
    private Context context = null;
    private JSONArray json;

    private AsyncTaskListener<List<DrawerItem>> listener;
    private JSONParser jsonParser = new JSONParser();
    private List<DrawerItem> objects = new ArrayList<>();
    private boolean isAdult;

    public GetShoppingCentersAsyncTask(Context context, boolean isAdult) {
        this.context = context;
        this.isAdult = isAdult;
    }

    public void setListener(AsyncTaskListener<List<DrawerItem>> listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Double... values) {
        try {
            List<NameValuePair> param = new ArrayList<>();
            // values must hold at least three entries; fewer throws inside the try and the task
            // returns -1.
            addLocationParameters(param, values);
            param.add(new BasicNameValuePair("isAdult", isAdult+""));
            json = jsonParser.getJsonArray(context, RestMetaData.CATEGORIES_URL, param);
            // A null array still counts as success and delivers an empty list.
            if (json != null) {
                for (int i = 0; i < json.length(); i++) {
                    DrawerItem drawerItem = new DrawerItem(json.getJSONObject(i));
                    if(!SHOPPING_CENTER.equals(drawerItem.getTitle())) {
                        objects.add(drawerItem);
                    }
                }
            }
            return 1;
        } catch (Exception e) {
            // The log tag is the simple class name, the last dot-separated part of the full name.
            String[] strClassName = getClass().getName().split("\\.");
            Log.w(strClassName[strClassName.length - 1], "" + e.getMessage());
            return -1;
        }
    }

    protected void addLocationParameters(List<NameValuePair> param, Double... values){
        // Concatenation turns each Double into text, so 48.5 is sent as "48.5".
        param.add(new BasicNameValuePair("x", values[0] + ""));
        param.add(new BasicNameValuePair("y", values[1] + ""));
        param.add(new BasicNameValuePair("range", values[2] + ""));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(listener != null) {
            // Any other code, here only -1, goes to onFailed with the fixed message "error"; with
            // no listener set, the results are dropped.
            if (result == 1) {
                listener.onSuccess(objects, null, json);
            } else {
                listener.onFailed(result, "error");
            }
        }
        super.onPostExecute(result);
    }
}
