/*
 * Looks up a place name with a public geocoding service and returns its coordinates as {longitude,
 * latitude}. doInBackground sends the name with the device locale, reads the first result's
 * location, and picks a city name from that result's address components, which getCity returns
 * afterwards. When no coordinates come back it returns null and records the reason in errorCode.
 * Callers read that reason with getErrorCode, because onFailed always receives -1. onPostExecute
 * passes the array to onSuccess or reports the failure, but only when a listener is set.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocationAsyncTask extends AsyncTask<String, Void, double[]> {

    public final static String GOOGLE_GEOCODER = "http://maps.googleapis.com/maps/api/geocode/json";
    /**
     * These codes are stored in errorCode when doInBackground returns null. ERROR_UNKNOWN is 0, so
     * it is also the value before any run.
     */
    public static final int ERROR_UNKNOWN = 0, ERROR_NO_CONNECTION = 1, ERROR_CITY_NOT_FOUND = 2;
    private Context mContext = null;
    private double[] cords;
    private JSONParser jsonParser;
    private AsyncTaskListener<double[]> listener;
    /**
     * Holds the input name until a matching address component is found, and then that component's
     * long name.
     */
    private String mCity = "";
    private int errorCode;

    public GetLocationAsyncTask(Context context) {
        this.mContext = context;
        this.jsonParser = new JSONParser();
    }

    public void setListener(AsyncTaskListener<double[]> listener) {
        this.listener = listener;
    }

    @Override
    protected double[] doInBackground(String... args) {
        String city = args[0];
        mCity = city;
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("address", city));
            param.add(new BasicNameValuePair("sensor", "true"));
            // Replies use the device locale, so the long_name returned can differ from the name
            // that was typed.
            param.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
            param.add(new BasicNameValuePair("enc", "UTF-8"));
            JSONObject json = jsonParser.getJsonObject(mContext, GOOGLE_GEOCODER, param, JSONParser.METHOD_GET);
            if (json == null) {
                this.errorCode = ERROR_NO_CONNECTION;
                return null;
            }
            // Any status other than "OK" is treated as city not found.
            boolean status = json.getString("status").equals("OK");
            if (status) {
                JSONArray array = json.getJSONArray("results");
                JSONObject obj = array.getJSONObject(0);
                obj = obj.getJSONObject("geometry");
                obj = obj.getJSONObject("location");
                // The first component typed "locality" is taken, but any component typed
                // "administrative_area_level_3" overrides it, and the last such component wins
                // because the outer loop keeps going. For example, types [route], [locality],
                // [administrative_area_level_3] give position 2.
                int position = -1;
                JSONArray address_components = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < address_components.length(); i++) {
                    JSONArray addr_comp = address_components.getJSONObject(i).getJSONArray("types");
                    for (int j = 0; j < addr_comp.length(); j++) {
                        if (addr_comp.getString(j).equals("locality") && position == -1) {
                            position = i;
                        } else if (addr_comp.getString(j).equals("administrative_area_level_3")) {
                            position = i;
                            break;
                        }
                    }
                }
                // When neither type is present, getCity keeps returning the input name.
                if (position != -1) {
                    mCity = address_components.getJSONObject(position).getString("long_name");
                }
                double lng = Double.parseDouble(obj.getString("lng"));
                double lat = Double.parseDouble(obj.getString("lat"));
                // Longitude comes first in the array and latitude second.
                cords = new double[]{lng, lat};
            } else {
                this.errorCode = ERROR_CITY_NOT_FOUND;
                return null;
            }
        } catch (IOException e) {
            // This is reached only if the parser itself throws IOException. A null response is
            // handled above with the same code.
            this.errorCode = ERROR_NO_CONNECTION;
            return null;
        } catch (Exception e) {
            String[] tmp = this.getClass().getName().split("\\.");
            Log.w("" + tmp[tmp.length - 1], "" + e.getMessage());
            this.errorCode = ERROR_UNKNOWN;
            return null;
        }
        return cords;
    }

    @Override
    protected void onPostExecute(double[] result) {
        if (result != null) {
            if (listener != null)
                listener.onSuccess(result, null, null);
            super.onPostExecute(result);
        } else {
            if (listener != null) {
                // The code passed here is always -1; the cause is available only through
                // getErrorCode.
                listener.onFailed(-1, "error");
            }
            super.onPostExecute(result);
        }
    }

    public String getCity() {
        return mCity;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
