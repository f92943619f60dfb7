/*
 * Asks the server which leaflets belong to which retailers around a location, and caches a
 * semicolon-joined list of recent leaflet ids for each retailer in the account preferences. Each
 * array entry is a string split on ";" into leaflet id, retailer id and a millisecond timestamp. A
 * first pass clears the cached list of each retailer that appears. A second pass then appends the
 * leaflet ids that are under five days old and have no "MYACCOUNT_LEAFLETS" entry. No listener is
 * attached, so the preferences written here are the task's only result.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetLeafletsWithNetworksAsyncTask  extends AsyncTask<Double, Void, Integer> {

    private Context context = null;
    private JSONParser jsonParser = null;
    private long from = 0;
    private long limit = 0;
    private boolean adult = false;
    private JSONArray jsonArray;

    public GetLeafletsWithNetworksAsyncTask(Context context, long from, long limit, boolean adult) {
        this.jsonParser = new JSONParser();
        this.context = context;
        this.from = from;
        this.limit = limit;
        this.adult = adult;
    }

    @Override
    protected Integer doInBackground(Double... args) {
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("from", from + ""));
            param.add(new BasicNameValuePair("limit", limit + ""));
            param.add(new BasicNameValuePair("isAdult", adult + ""));

            // execute must receive latitude, longitude and range as its three Double arguments, in
            // that order.
            addLocationParameters(param, args);
            jsonArray = jsonParser.getJsonArray(context, RestMetaData.REST_LEAFLETS_WITH_RETAILERS, param);

            int result=0;
            if (jsonArray != null) {

                for(int i=0;i<jsonArray.length();i++){
                    // pom[1] is the retailer id, and a null value removes the key. Clearing first
                    // makes the second pass rebuild each list instead of appending to ids from an
                    // earlier run.
                    String[] pom=jsonArray.getString(i).split(";");
                    SharedPreferences shrPref =
                            context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = shrPref.edit();
                    prefEditor.putString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + pom[1],null);
                    prefEditor.apply();

                }
                // apply updates the in-memory preferences at once, so the reads in this pass
                // already see the lists cleared above.
                for (int i=0;i<jsonArray.length();i++) {
                    String[] pom=jsonArray.getString(i).split(";");
                    SharedPreferences shrPref =
                            context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
                    String storedLeafletIds = shrPref.getString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + pom[1], null);

                    Long cached_time_of_leaflet =
                            context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getLong("MYACCOUNT_LEAFLETS"+pom[0],-1);

                    // A leaflet is kept only when no time is stored under MYACCOUNT_LEAFLETS plus
                    // its id (the default is -1) and its timestamp pom[2] is less than
                    // 5*24*60*60*1000 = 432,000,000 ms, or five days, old.
                    if (cached_time_of_leaflet==-1 && System.currentTimeMillis() - (Long.parseLong(pom[2])) < 5 * 24 * 60 * 60 * 1000) {
                        SharedPreferences.Editor prefEditor = shrPref.edit();

                        // Appends to the list built so far; for example, leaflets 7 then 9 for
                        // retailer 3 give "7;9" under the key for retailer 3.
                        if (storedLeafletIds != null)
                            prefEditor.putString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + pom[1],
                                    storedLeafletIds + ";" + pom[0]);
                        else
                            prefEditor.putString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + pom[1],
                                    pom[0]);

                        prefEditor.apply();
                    }
                }
                result=1;
            }
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the status is then null instead of a code.
        return null;
    }

    /**
     * Being protected, this method can be overridden by a subclass; args[0] becomes x, args[1]
     * becomes y and args[2] becomes range.
     */
    protected void addLocationParameters(List<NameValuePair> param, Double... args) {
        param.add(new BasicNameValuePair("x", args[0] + ""));
        param.add(new BasicNameValuePair("y", args[1] + ""));
        param.add(new BasicNameValuePair("range", args[2] + ""));
    }
}
