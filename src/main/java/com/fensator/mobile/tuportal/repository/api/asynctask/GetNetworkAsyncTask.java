/*
 * Fetches one retailer by the id given as the first execute argument and builds a Retailers object
 * from the response. doInBackground returns 1 on success, 0 when the parser returned null and -1
 * on any exception, which it logs under the simple class name. onPostExecute passes the Retailers
 * object and the raw JSON to onSuccess, or the status to onFailed, but only when a listener is
 * set.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetNetworkAsyncTask extends AsyncTask<String, Void, Integer> {

    private Context context;
    private JSONParser jsonParser;
    private AsyncTaskListener<Retailers> listener;
    private Retailers object;
    /**
     * Kept so that onPostExecute can pass the raw response to the listener along with the parsed
     * object.
     */
    private JSONObject json;

    public GetNetworkAsyncTask(Context context){
        this.context = null;
        this.jsonParser = new JSONParser();
        this.context = context;
    }

    public void setListener(AsyncTaskListener<Retailers> listener){
        this.listener = listener;
    }


    @Override
    protected Integer doInBackground(String... args) {
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The id is sent as given, so a null argument is sent as the text "null".
            param.add(new BasicNameValuePair("id", "" + args[0]));

            json = jsonParser.getJsonObject(context,RestMetaData.REST_RETAILER_URL, param);
            // A null response returns 0, so the listener gets onFailed.
            if (json != null) {
                object = new Retailers(json);
            } else {
                return 0;
            }

        }catch(Exception e){
            // The log tag is the last dotted part of the runtime class name, for example
            // "GetNetworkAsyncTask".
            String[] tmp = this.getClass().getName().split("\\.");
            e.printStackTrace();
            Log.w("" +tmp[tmp.length-1],"" +e.getMessage());
            return -1;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null){
            if (result==1) this.listener.onSuccess(object, json, null);
            else
                this.listener.onFailed(result,"error");
        }
        super.onPostExecute(result);
    }
}
