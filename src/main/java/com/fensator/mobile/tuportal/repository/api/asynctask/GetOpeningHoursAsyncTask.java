/*
 * Reads a place's phone and weekly hours from the place-details endpoint using a GET request. On
 * success the listener's onFinish gets the phone and the hours as a string array. Any failure,
 * including a response without an "hours" array, calls onFinish with two nulls. A listener set
 * before execute is the only way to get the result.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.velnoza.androidlogger.Logger;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a shop's phone and opening hours from the map service's place details. The listener is
 * always called, with nulls when the details could not be read.
 */
public class GetOpeningHoursAsyncTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Status codes handed to onPostExecute.
     */
    private static final int SUCCESS = 1, FAILED = -1;

    private Context context;
    private String placeId;
    private JSONParser jsonParser;
    private OnFinishTaskListener listener;
    private String phoneNumber;
    private String[] hours;

    public GetOpeningHoursAsyncTask(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
        this.jsonParser = new JSONParser();
    }

    public void setListener(OnFinishTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        List<NameValuePair> restParams = new LinkedList<>();
        // The only request parameter is the place id.
        restParams.add(new BasicNameValuePair("placeId", placeId));
        try {
            JSONObject json = jsonParser.getJsonObject(context, RestMetaData.MAPS_PLACE_DETAILS, restParams, JSONParser.METHOD_GET);
            // optJSONArray gives null when "hours" is missing or is not an array. The task then
            // fails, even if a phone number is present.
            JSONArray array = json.optJSONArray("hours");
            if (array == null) {
                return FAILED;
            }
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getString(i);
            }
            // Set only after every entry was copied, so a failed read leaves hours null.
            hours = result;
            phoneNumber = JSONParser.getString(json, "phone");
            return SUCCESS;
        } catch (Exception e) {
            // Failures are only logged at debug level.
            Logger.debug("GetOpeningHoursAsyncTask", e.getMessage());
            return FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            if (result == SUCCESS) {
                // On success, phoneNumber may still be whatever JSONParser returns for a missing
                // "phone".
                listener.onFinish(phoneNumber, hours);
            } else {
                listener.onFinish(null, null);
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Callback that receives either both values or two nulls.
     */
    public interface OnFinishTaskListener {
        void onFinish(String phoneNumber, String[] hours);
    }
}
