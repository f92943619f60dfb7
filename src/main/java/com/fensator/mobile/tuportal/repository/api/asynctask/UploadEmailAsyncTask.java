/*
 * Sends the e-mail settings passed to execute as one POST in the background, then reports the
 * outcome on the UI thread to the listener given at construction. doInBackground turns the HTTP
 * status into SUCCESS or FAILED, and onPostExecute picks the listener callback from that code.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.Arrays;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

/**
 * POSTs the given e-mail settings (mail, isActive, isAdult) to the server. Any answer with status
 * 200 is a success.
 */
public class UploadEmailAsyncTask extends AsyncTask<NameValuePair, Void, Integer> {
    private static final int SUCCESS = 1, FAILED = -1;

    private Context context;
    private AsyncTaskListener<Void> listener;
    private JSONParser jsonParser;

    public UploadEmailAsyncTask(Context context, AsyncTaskListener<Void> listener) {
        this.context = context;
        this.listener = listener;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Integer doInBackground(NameValuePair... params) {
        try {
            jsonParser.makeHttpRequest(context, RestMetaData.REST_UPLOAD_EMAIL, Arrays.asList(params), JSONParser.METHOD_POST);
            // The status is read back from the same parser that made the request, so this check
            // must follow makeHttpRequest; for example, a 404 or 500 answer gives FAILED.
            return jsonParser.getStatusCode() == HttpStatus.SC_OK ? SUCCESS : FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            return FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS) {
            listener.onSuccess(null, null, null);
        } else {
            // Only FAILED can reach this branch, so onFailed always receives -1 with an empty
            // message.
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
