/*
 * Fetches a random big ad as plain text rather than JSON, using a POST with no parameters. The
 * trimmed text goes to onSuccess, and a network error becomes -1 and onFailed. The listener comes
 * through the constructor.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Asks the server for a random big ad. The answer is the text "id;image;url".
 */
public class GetRandomBigAdAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String URL = RestMetaData.REST_RANDOM_BIG_AD;
    /**
     * Status codes handed to onPostExecute.
     */
    private static final int SUCCESS = 1, FAILED = -1;

    private Context context;
    private AsyncTaskListener<String> listener;
    private JSONParser jsonParser;
    private String result;

    public GetRandomBigAdAsyncTask(Context context, AsyncTaskListener<String> listener) {
        this.context = context;
        this.listener = listener;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Integer doInBackground(Void... param) {
        try {
            // makeHttpRequest ends every line with "\n", so the text is trimmed.
            result = jsonParser.makeHttpRequest(context, URL, new LinkedList<>(), JSONParser.METHOD_POST).trim();
            return SUCCESS;
        } catch (IOException e) {
            // Only IOException is caught here.
            e.printStackTrace();
            return FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS) {
            // this.result is the ad text, while the parameter result is the status code.
            listener.onSuccess(this.result, null, null);
        } else {
            // Gets -1 and an empty message.
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
