/*
 * Loads the shops near the user that carry a given leaflet, building one Shop for each element of
 * the returned array. The request holds the current latitude as x, the longitude as y and the
 * leaflet's server id, and it is sent to the endpoint returned by getUrl, which a subclass can
 * replace. Status 1 means at least one shop, -3 means an empty or null response and -1 means an
 * exception. onPostExecute turns each status other than 1 into onFailed with a Polish message, and
 * cancellation reports TASK_CANCELLED.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.Shop;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;
import com.fensator.mobile.tuportal.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetNearbyShopsAsyncTask extends AsyncTask<Leaflet, Void, Integer> {

    private Context context;
    private JSONParser jsonParser;
    private List<Shop> results;
    private AsyncTaskListener<List<Shop>> listener;
    private static final int LOCATION_NOT_FOUND=-666;
    /**
     * Public so that a listener can tell a cancellation apart from a request failure in onFailed.
     */
    public static final int TASK_CANCELLED=-777;


    public GetNearbyShopsAsyncTask(Context context) {
        this.context = null;
        this.jsonParser = new JSONParser();
        this.results = new ArrayList<>();
        this.context = context;
    }

    public void setListener(AsyncTaskListener<List<Shop>> listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Leaflet... args) {
        Integer result;
        // execute must receive one Leaflet; a null argument array returns -1 at once.
        if (args == null)
            return -1;
        List<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("x", LocationHelper.getInstance().getLatitude() + ""));
        param.add(new BasicNameValuePair("y", LocationHelper.getInstance().getLongitude() + ""));
        param.add(new BasicNameValuePair("leafletId", args[0].getServId() + ""));
        try {
            JSONArray json = jsonParser.getJsonArray(this.context, getUrl(), param);
            // An empty array counts as failure here and gives -3.
            if (json!=null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    results.add(new Shop(json.getJSONObject(i)));
                }
                result = 1;
            }
            else result=-3;

        }catch (Exception e)
        {
            result=-1;
        }

        return result;
    }

    protected String getUrl(){
        return RestMetaData.REST_NEARBYSHOPS_VIA_LEAFLET;
    }

    @Override
    protected void onPostExecute(Integer response) {
        // An IllegalStateException thrown from a listener callback is caught here, and
        // super.onPostExecute is then skipped.
        try {
            if (response == 1)
                this.listener.onSuccess(results, null, null);
            else if(response == -3)
                this.listener.onFailed(response, "Nie znaleziono sklepów!");
            else if(response == -2)
                this.listener.onFailed(response, "Nie znalazłem lokalizacji!");
            else if(response == -1)
                this.listener.onFailed(response, "Błąd połączenia!");
            else this.listener.onFailed(response, "Błąd połączenia!");
            super.onPostExecute(response);
        }
        catch(IllegalStateException e){

        }
    }

    @Override
    protected void onCancelled() {
        // A listener must be set before the task is cancelled, because it is called here without a
        // null check.
        this.listener.onFailed(TASK_CANCELLED,"");
        super.onCancelled();
    }
}
