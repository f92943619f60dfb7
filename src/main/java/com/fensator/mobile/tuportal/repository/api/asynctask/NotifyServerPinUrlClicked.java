/*
 * Reports a pin URL click to the server by POSTing the id to its endpoint on a background thread.
 * The task returns 1 when the request did not throw and -1 when it did.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotifyServerPinUrlClicked extends AsyncTask<Long, Void, Integer> {
    private Context context;

    public NotifyServerPinUrlClicked(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Long... params) {
        try {
            // Because the id is read inside the try, a missing or null argument yields -1 instead
            // of escaping the method.
            long id = params[0];
            List<NameValuePair> pa = new LinkedList<>();
            pa.add(new BasicNameValuePair("id", "" + id));
            JSONParser jsonParser = new JSONParser();
            jsonParser.makeHttpRequest(context, RestMetaData.REST_PINURL_CLICKED, pa, JSONParser.METHOD_POST);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
