package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POSTs the user's location to the server. Takes longitude first, then latitude; sends them as
 * x = latitude, y = longitude. No listener: the 1 or -1 result reaches nobody.
 */
public class UploadLocationAsyncTask extends AsyncTask<Double, Void, Long> {

    private Context context;
    private JSONParser jsonParser;

    public UploadLocationAsyncTask(Context context) {
        this.context = context;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Long doInBackground(Double... params) {
        double longitude = params[0];
        double latitude = params[1];
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("x", "" + latitude));
        p.add(new BasicNameValuePair("y", "" + longitude));

        try {
            jsonParser.makeHttpRequest(context, RestMetaData.REST_UPLOAD_LOCATION, p, JSONParser.METHOD_POST);
            return 1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
