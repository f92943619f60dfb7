/*
 * Fetches a survey for a leaflet in the background, keeps it if it was not already seen and the
 * leaflet's start time is close enough, opens the survey screen, uploads the answers with the
 * current location, and stores the survey as watched. The expected order is prepareSurveyIfNeeded,
 * then the onSuccess callback fills survey, then isSurveyAvailable, then startSurveyActivity,
 * which needs both the leaflet and survey fields set. sendResponse and markAsWatched save the
 * survey through SurveysTable.
 */
package com.fensator.mobile.tuportal.services;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Survey;
import com.fensator.mobile.tuportal.repository.api.asynctask.GetSurveysAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.UploadSurveyAsyncTask;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.SurveysTable;
import com.fensator.mobile.tuportal.utils.LocationHelper;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.activity.SurveyActivity;
import com.velnoza.androidlogger.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveysService implements AsyncTaskListener<Survey>{

    /**
     * Equals 43,200,000 milliseconds.
     */
    private static final long INTERVAL = 1000L * 60 * 60 * 12; //12 hours

    private Activity activity;
    private Survey survey;
    private Leaflet leaflet;

    public SurveysService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call only after isSurveyAvailable returns true and a leaflet has been prepared, otherwise a
     * null survey is sent or leaflet throws.
     */
    public void startSurveyActivity(){
        Intent intent = new Intent(activity, SurveyActivity.class);
        intent.putExtra("SurveyActivity.thumbnail.id", leaflet.getThumbnailUrl());
        intent.putExtra("SurveyActivity.survey", survey);

        activity.startActivity(intent);
    }

    public boolean isSurveyAvailable(){
        return survey != null;
    }

    /**
     * The survey field is not reset here, so a survey from an earlier call stays until a new
     * result replaces it, and nothing is fetched while offline.
     */
    public void prepareSurveyIfNeeded(Leaflet leaflet){
        this.leaflet = leaflet;
        obtainSurvey();
    }

    private void obtainSurvey(){
        if(Utils.isOnline(activity)){
            GetSurveysAsyncTask asyncTask = new GetSurveysAsyncTask(activity, leaflet.getServId(), this);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSuccess(Survey object, JSONObject jsonObject, JSONArray jsonArray) {
        // A null result, or one SurveysTable reports as already seen, leaves the current survey
        // unchanged.
        if(object != null && !SurveysTable.isAlreadySeen(activity, object)){
            // The survey is kept unless the leaflet starts more than 12 hours from now: a start 10
            // hours ahead gives -36,000,000 > -43,200,000 and is kept, while 13 hours ahead gives
            // -46,800,000 and is dropped.
            if(new Date().getTime() - leaflet.getStartDate() > -INTERVAL){
                survey = object;
            }
        }
    }

    @Override
    public void onFailed(int code, String info) {
        Logger.warning(info);
    }

    public void sendResponse(Survey response, String postalCode) {
        if(Utils.isOnline(activity)){
            // The coordinates are read from the shared LocationHelper instance when the answers
            // are sent.
            double latitude = LocationHelper.getInstance().getLatitude();
            double longitude = LocationHelper.getInstance().getLongitude();

            UploadSurveyAsyncTask asyncTask = new UploadSurveyAsyncTask(activity,
                    response, postalCode, latitude, longitude);

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The survey is stored as watched even when offline and nothing is uploaded.
        markAsWatched(response);
    }

    /**
     * Changes the passed survey in place before saving it through SurveysTable.
     */
    public void markAsWatched(Survey object){
        object.setWatched(true);
        SurveysTable.insertSurvey(activity, object);
    }
}
