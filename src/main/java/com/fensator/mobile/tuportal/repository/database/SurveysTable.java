/*
 * Records, per pair of leaflet id and survey id, whether a survey has been watched, in the surveys
 * table behind a content provider. isAlreadySeen and updateSurvey find rows by that pair, while
 * deleteSurvey finds a row by its own _ID. The watched flag is written as 1 or 0 on insert and
 * read back by comparing to 1. Each method gets its ContentResolver from the given Context, prints
 * any Exception it catches, and returns false, 0 or Uri.EMPTY on failure.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Survey;

import static com.fensator.mobile.tuportal.repository.database.SurveysTable.MetaData.*;

public class SurveysTable {


    /**
     * Gives true only when a row exists for this survey's leaflet id and survey id and its
     * is_watched column holds 1. With no row, a null context or a failed query, the result is
     * false.
     */
    public static boolean isAlreadySeen(Context context, @NonNull Survey survey) {

        Survey result = null;

        if (context != null) {
            Cursor c = null;
            try {
                ContentResolver cResolver = context.getContentResolver();

                String[] projection = null;
                // The two placeholders are bound in order, so selectionArgs must list the leaflet
                // id before the survey id.
                String selection = LEAFLET_ID + " = ? AND " + MetaData.SURVEY_ID + " = ?";
                String[] selectionArgs = {Long.toString(survey.getLeafletId()), Long.toString(survey.getSurveyId())};
                String sortOrder = _ID + " DESC";


                c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (c.getCount() > 0 && c.moveToFirst()) {
                    result = new Survey(
                            c.getLong(c.getColumnIndex(_ID)),
                            c.getLong(c.getColumnIndex(SURVEY_ID)),
                            c.getLong(c.getColumnIndex(LEAFLET_ID)),
                            c.getInt(c.getColumnIndex(MetaData.IS_WATCHED)) == 1);
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } else
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        // A missing row leaves result null, which counts as not seen rather than causing an
        // exception.
        return result != null && result.isWatched();
    }


    /**
     * The flag is converted to 1 or 0 so that the == 1 test in isAlreadySeen reads it back
     * correctly. The survey's own id is not written; the provider assigns _ID.
     */
    public static Uri insertSurvey(Context context, Survey survey) {

        Uri result = Uri.EMPTY;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();
                int isWatchedInt = survey.isWatched() ? 1 : 0;
                ContentValues cValues = new ContentValues();

                cValues.put(LEAFLET_ID, survey.getLeafletId());
                cValues.put(MetaData.SURVEY_ID, survey.getSurveyId());
                cValues.put(MetaData.IS_WATCHED, isWatchedInt);


                result = cResolver.insert(CONTENT_URI, cValues);
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Changes only the is_watched column, in every row whose leaflet id and survey id match this
     * survey. Returns the number of rows changed, so 0 means no such row exists yet.
     */
    public static int updateSurvey(Context context, Survey survey) {

        int result = 0;


        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();

                ContentValues cValues = new ContentValues();
                cValues.put(IS_WATCHED, survey.isWatched());

                String selection = LEAFLET_ID + " = ? AND " + MetaData.SURVEY_ID + " = ?";
                String[] selectionArgs = {Long.toString(survey.getLeafletId()), Long.toString(survey.getSurveyId())};

                result = cResolver.update(CONTENT_URI, cValues, selection, selectionArgs);

            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Deletes by row _ID, and only when the survey's id is above 0. For an id of 0 or less no
     * query is made and 0 is returned.
     */
    public static int deleteSurvey(Context context, Survey survey) {

        int result = 0;

        if (context != null && survey.getId() > 0) {
            try {
                ContentResolver cResolver = context.getContentResolver();

                String selection = _ID + " = ?";
                String[] selectionArgs = {Long.toString(survey.getId())};

                result = cResolver.delete(CONTENT_URI, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return result;
    }


    /**
     * Null selection and null arguments remove every survey row and return the count removed.
     */
    public static int clearSurveyTable(Context context) {

        int result = 0;

        try {

            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();

                result = cResolver.delete(CONTENT_URI, null, null);

            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds the table name, column names, provider URI and MIME types, which the methods above use
     * unqualified.
     */
    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "surveys";

        String LEAFLET_ID = "leaflet_id";
        String SURVEY_ID = "survey_id";
        String IS_WATCHED = "is_watched";

        String _ID = "_ID";

        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/surveys");

        String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.surveys";
        String CONTENT_TYPE = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.surveys";
    }


}
