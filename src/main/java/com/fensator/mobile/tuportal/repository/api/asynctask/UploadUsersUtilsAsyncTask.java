/*
 * Posts the name-value pairs passed to execute in one background request. It returns 1 when the
 * call completes without throwing and -1 otherwise. The server's status code is not checked, so an
 * error answer still yields 1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.Arrays;

import org.apache.http.NameValuePair;

/**
 * POSTs the collected user actions (the "json" field) to the server. No listener: the 1 or -1
 * result reaches nobody.
 */
public class UploadUsersUtilsAsyncTask extends AsyncTask<NameValuePair, Void, Long> {

    private Context context;
    private JSONParser jsonParser;

    public UploadUsersUtilsAsyncTask(Context context) {
        this.context = context;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Long doInBackground(NameValuePair... params) {
        try {
            // Arrays.asList wraps the varargs array, so the pairs are sent in the order given to
            // execute.
            jsonParser.makeHttpRequest(context, RestMetaData.REST_UPLOAD_STATS, Arrays.asList(params), JSONParser.METHOD_POST);
            return 1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
