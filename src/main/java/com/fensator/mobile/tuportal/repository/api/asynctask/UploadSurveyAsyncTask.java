/*
 * Posts a survey answer once in the background, using values captured in the constructor: the
 * survey's ids and answer, the postal code and the coordinates. doInBackground returns 1 when the
 * request call returns and -1 when it throws. The parser's status code is never read, so even an
 * error answer from the server yields 1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Survey;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POSTs the answer to a survey, with the postal code ("" when none was given) and the location.
 * No listener: the 1 or -1 result reaches nobody.
 */
public class UploadSurveyAsyncTask extends AsyncTask<Void, Void, Long> {

    private Context context;
    private JSONParser jsonParser;
    private Survey survey;
    private String postalCode;
    private double latitude;
    private double longitude;

    public UploadSurveyAsyncTask(Context context, Survey survey, String postalCode, double latitude, double longitude) {
        this.context = context;
        this.survey = survey;
        this.postalCode = postalCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.jsonParser = new JSONParser();
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Every field is sent as text, and the ids and the answer are turned into strings by
        // concatenation.
        List<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("surveyId", "" + survey.getSurveyId()));
        p.add(new BasicNameValuePair("leafletId", "" + survey.getLeafletId()));
        p.add(new BasicNameValuePair("answer", "" + survey.getAnswer()));
        p.add(new BasicNameValuePair("postalCode", postalCode));
        // x carries the latitude and y the longitude, the same mapping the location upload uses;
        // for example, latitude 40.4 goes out as x=40.4.
        p.add(new BasicNameValuePair("x", "" + latitude));
        p.add(new BasicNameValuePair("y", "" + longitude));

        try {
            jsonParser.makeHttpRequest(context, RestMetaData.REST_UPLOAD_SURVEY, p, JSONParser.METHOD_POST);
            return 1L;
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
