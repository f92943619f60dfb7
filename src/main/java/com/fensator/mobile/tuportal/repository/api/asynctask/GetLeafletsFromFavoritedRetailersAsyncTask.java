/*
 * Fetches leaflets for the retailers stored in the local network table on a background thread, and
 * reports the outcome to a listener on the main thread. The constructor fixes the paging bounds.
 * doInBackground joins the stored retailer ids with semicolons and sends them with the current
 * location, the radius and the over-18 preference. It parses each returned item into a Leaflet and
 * attaches ad fields when an ad id is present. onPostExecute turns the integer status into
 * onSuccess or onFailed, and the caller then reads the parsed leaflets through getObjects.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.utils.LocationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLeafletsFromFavoritedRetailersAsyncTask extends AsyncTask<Void,Void,Integer> {

    private Context context;
    private JSONParser jsonParser;
    /**
     * Filled only by doInBackground and read back through getObjects after onSuccess; if an
     * exception stops the loop, the leaflets parsed before it stay in the list.
     */
    private List<Leaflet> list;
    private long from, limit;

    private AsyncTaskListener<GetLeafletsFromFavoritedRetailersAsyncTask> listener;

    public GetLeafletsFromFavoritedRetailersAsyncTask(Context context, long from, long limit) {
        this.jsonParser = new JSONParser();
        this.list=new LinkedList<Leaflet>();
        // The setters below overwrite these zero values straight away with the constructor
        // arguments.
        this.from=0;
        this.limit=0;
        this.context=context;
        setFrom(from);
        setLimit(limit);
    }


    /**
     * Must be called before execute, because onPostExecute calls the listener without a null
     * check.
     */
    public void setListener(AsyncTaskListener<GetLeafletsFromFavoritedRetailersAsyncTask> listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... args) {
        int result;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // The over-18 flag comes from the account preferences and is false when it was never
        // stored.
        boolean adult = context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE).getBoolean("MYACCOUNT_OVER18", false);
        List<Retailers> net=NetworkTable.getNetworkList(context);
        // With no stored retailers the request is skipped and -5 goes to onFailed.
        if (net.size()<1) return -5;
        // The first id starts the string so no leading separator appears; for example, ids 4, 9
        // and 12 give "4;9;12".
        String networks=net.get(0).getServId()+"";
        for(int i=1;i<net.size();i++)
        {
            networks+=";";
            networks+=net.get(i).getServId();
        }
            Log.d("Networks","from: "+getFrom()+" limit: "+getLimit());
            Log.d("Networks","lati: "+LocationHelper.getInstance().getLatitude()+" longi: "+LocationHelper.getInstance().getLongitude());
            Log.d("Networks","adult: "+adult+" range: "+LocationHelper.getInstance().getRadius());
            Log.d("Networks",networks);

            param.add(new BasicNameValuePair("from", from + ""));
            param.add(new BasicNameValuePair("limit", limit + ""));
            // Latitude is sent as x and longitude as y.
            param.add(new BasicNameValuePair("x", LocationHelper.getInstance().getLatitude() + ""));
            param.add(new BasicNameValuePair("y", LocationHelper.getInstance().getLongitude() + ""));
            param.add(new BasicNameValuePair("range", LocationHelper.getInstance().getRadius() + ""));
            param.add(new BasicNameValuePair("isAdult", (adult ? "1" : "0")));
            param.add(new BasicNameValuePair("networksIdsString", networks+ ""));

        try {
            JSONArray jsonArray = jsonParser.getJsonArray(context,RestMetaData.REST_LEAFLETS_BY_RETAILER_IDS, param);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each item carries its leaflet as a JSON string inside the "leaflet" field,
                    // so that string is parsed a second time before the Leaflet is built.
                    String s=jsonObject.getString("leaflet");
                    JSONObject leaflet = new JSONObject(s);
                    Leaflet l = new Leaflet(leaflet);
                    String adId = jsonObject.getString("adId");
                    // An empty adId means no ad. Otherwise the ad image goes to setAdUrl and the
                    // click target goes to setOnClickAdUrl.
                    if (!adId.equals("")) {
                        long adId2 = Integer.parseInt(adId);
                        String adImg = jsonObject.getString("adImg");
                        String adClick = jsonObject.getString("adUrl");
                        l.setAdId(adId2);
                        l.setAdUrl(adImg);
                        l.setOnClickAdUrl(adClick);
                    }
                    list.add(l);
                }
                // Status codes: 1 means parsed (possibly zero items), 0 means a null response, -1
                // means any exception and -5 means no stored retailers.
                result = 1;
            } else {
                result = 0;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            result=-1;
            }
        return result;

    }

        @Override
        protected void onPostExecute(Integer result) {
            // Only status 1 counts as success; every other code goes to onFailed with an empty
            // message.
            if(result==1)this.listener.onSuccess(this,null,null);
            else
                this.listener.onFailed(result,"");
            super.onPostExecute(result);
        }

    public List<Leaflet> getObjects(){
        return list;
    }
    public long getLimit() {
        return limit;
    }
    public void setLimit(long limit) {
        this.limit = limit;
    }
    public long getFrom() {
        return from;
    }
    public void setFrom(long from) {
        this.from = from;
    }
}
