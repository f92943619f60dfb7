/*
 * Requests one config value by key and hands it to the listener. The key comes from execute's
 * first argument and is sent as "id". Any failure, including a missing argument or a missing
 * "value", becomes -1 and onFailed with "error".
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches one config parameter by the key passed as the first execute argument. onSuccess gets
 * the value and the raw response, whose "id" names the key.
 */
public class GetConfigParameterAsyncTask extends AsyncTask<String, Void, Integer> {

    private Context context;
    private JSONParser jsonParser;
    private AsyncTaskListener<String> listener;
    private String value;
    private JSONObject json;

    public GetConfigParameterAsyncTask(Context context){
        this.jsonParser = new JSONParser();
        this.context = context;
    }

    public void setListener(AsyncTaskListener<String> listener){
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... args) {
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // With no argument, args[0] throws inside the try, so the task fails with -1.
            param.add(new BasicNameValuePair("id", "" + args[0]));

            // The whole response is kept, so onSuccess can pass it as the second argument.
            json = jsonParser.getJsonObject(context, RestMetaData.REST_CONFIG_PARAMETER, param);
            // A missing value throws, so onSuccess never gets a null value.
            value = json.getString("value");
        }catch(Exception e){
            String[] tmp = this.getClass().getName().split("\\.");
            e.printStackTrace();
            Log.w("" +tmp[tmp.length-1],"" +e.getMessage());
            // Returned directly, so the success return below runs only when no step threw.
            return -1;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null){
            // Gets the value string first and the raw JSON object second.
            if (result==1) this.listener.onSuccess(value, json, null);
            else
                this.listener.onFailed(result,"error");
        }
        super.onPostExecute(result);
    }
}
