/*
 * Fetches the server's version record off the main thread and fills a Version from it. The caller
 * sets a listener, runs the task, and on success reads getResult from the task passed to
 * onSuccess. Any network or JSON error is printed and reported to onFailed as -1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Version;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the current app version. On success getResult holds the Version.
 */
public class CheckVersionAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String URL = RestMetaData.REST_CHECK_VERSION;
    /**
     * Status codes handed from doInBackground to onPostExecute.
     */
    private static final int SUCCESS = 1, FAILED = -1;

    private Context context;
    private AsyncTaskListener<CheckVersionAsyncTask> listener;
    private JSONParser jsonParser;
    /**
     * Assigned only after every field was read, so a failed parse leaves it null.
     */
    private Version result;

    public CheckVersionAsyncTask(Context context) {
        this.context = context;
        this.jsonParser = new JSONParser();
    }

    public void setListener(AsyncTaskListener<CheckVersionAsyncTask> listener) {
        this.listener = listener;
    }

    /**
     * Stays null unless the request succeeded.
     */
    public Version getResult() {
        return result;
    }

    @Override
    protected Integer doInBackground(Void... param) {
        try {
            // Sends no parameters. A network failure surfaces as IOException and becomes FAILED.
            final JSONObject response = jsonParser.getJsonObject(context, URL, new LinkedList<>());
            final Version version = new Version();
            // "version" must be there, as the caller parses it as an int.
            version.version = response.getString("version");
            // The other fields go through JSONParser's lenient getters, so their absence does not
            // fail the request.
            version.url = JSONParser.getString(response, "url");
            version.description = JSONParser.getString(response, "description");
            version.required = JSONParser.getBoolean(response, "required");
            result = version;
            return SUCCESS;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return FAILED;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            if (result == SUCCESS) {
                // Passes the task itself. The caller reads the Version through getResult.
                listener.onSuccess(this, null, null);
            } else {
                // The message is empty; only the -1 code tells the failure.
                listener.onFailed(result, "");
            }
        }
        // The listener runs before the superclass hook.
        super.onPostExecute(result);
    }
}
