/*
 * Tells the server an ad was clicked by POSTing its id to the ad-click endpoint on a background
 * thread. The response is not read, and the 1L or -1L result only records whether the request
 * threw.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotifyServerAdClickedAsyncTask extends AsyncTask<Long, Void, Long> {

    private Context context;
    private JSONParser jsonParser;

    public NotifyServerAdClickedAsyncTask(Context context) {
        this.context = context;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Long doInBackground(Long... params) {
        // Only the first argument is used, and it is read before the try, so the caller must pass
        // one non-null id.
        long adId = params[0];
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("adId", "" + adId));

        try {
            jsonParser.makeHttpRequest(context, RestMetaData.REST_AD_CLICKED, p, JSONParser.METHOD_POST);
            return 1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
