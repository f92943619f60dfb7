/*
 * Fetches the survey for one leaflet on a background thread and hands it to the listener on the UI
 * thread. doInBackground sends leafletId as a GET parameter, builds a Survey from the response's
 * id and question, and stores it in result. onPostExecute passes that result to onSuccess, and
 * getResult returns the same object.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Survey;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task to get survey by leaflet id
 */
public class GetSurveysAsyncTask extends AsyncTask<Boolean, Void, Integer> {
    private static final String URL = RestMetaData.REST_SURVEY;
    private static final String TAG_LEAFLET_ID = "leafletId";
    private static final int SUCCESS = 1, FAILED = -1;

    private Context context;
    private AsyncTaskListener<Survey> listener;
    private JSONParser jsonParser;
    private final long leafletId;
    /**
     * Stays null unless parsing finished, so getResult returns null before success or after a
     * failure.
     */
    private Survey result;

    public Survey getResult() {
        return result;
    }

    public GetSurveysAsyncTask(Context context, long leafletId, AsyncTaskListener<Survey> listener) {
        this.context = context;
        this.listener = listener;
        this.leafletId = leafletId;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Integer doInBackground(Boolean... param) {
        final List<NameValuePair> restParams = createRestParams();
        restParams.add(new BasicNameValuePair(TAG_LEAFLET_ID, Long.toString(leafletId)));
        try {
            final JSONObject response = jsonParser.getJsonObject(context, URL, restParams, JSONParser.METHOD_GET);
            // A null response counts as a failure even though no exception was thrown.
            if (response == null) {
                return FAILED;
            } else {
                final Survey survey = new Survey();
                survey.setLeafletId(leafletId);
                // getLong and getString throw JSONException for a missing or unconvertible key,
                // which the catch turns into FAILED.
                survey.setSurveyId(response.getLong("id"));
                survey.setQuestion(response.getString("question"));
                result = survey;
                return SUCCESS;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return FAILED;
        }
    }

    private List<NameValuePair> createRestParams() {
        // Returns a fresh mutable list so the leaflet id can be appended to it.
        return new LinkedList<>();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS) {
            // this.result is the Survey field; the parameter named result is the status code.
            listener.onSuccess(this.result, null, null);
        } else {
            listener.onFailed(result, "");
        }
        super.onPostExecute(result);
    }
}
