/*
 * Sends GET or POST requests through an Apache HttpClient with 10-second timeouts and returns the
 * response body as text, then wraps it into JSONObject or JSONArray results. GET parameters are
 * appended to the URL as a query string, while POST sends them as a UTF-8 form body. Each request
 * stores its response in the httpResponse field, so getStatusCode reports the latest request and
 * needs one to have run. The static helpers read single JSON fields and return a default value
 * instead of throwing.
 */
package com.fensator.mobile.tuportal.repository.api;

import android.content.Context;
import android.text.TextUtils;

import com.velnoza.androidlogger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing JSON objects from given tag and values
 */
@SuppressWarnings("WeakerAccess")
public class JSONParser {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * Overwritten by every request made through this instance.
     */
    private HttpResponse httpResponse;

    public JSONParser() {
    }

    /**
     * Make HTTP request and return response.
     *
     * @param applicationContext application context
     * @param url                the address of request
     * @param params             the parameters of request
     * @param method             the method, GET or POST
     * @return the body of response
     * @throws IOException
     */
    public String makeHttpRequest(Context applicationContext, String url, List<NameValuePair> params, String method) throws IOException {
        // Uses the client built by getNewHttpClient.
        return makeHttpRequest(applicationContext, url, params, method, true);
    }

    public String makeHttpRequest(Context applicationContext, String url, List<NameValuePair> params, String method, boolean isCostumCert)
            throws IOException {
        InputStream is;
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 10000;
        // 10,000 ms to establish a connection and 10,000 ms of silence while reading before the
        // request fails.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpClient;
        // True builds a client with explicit http/https scheme registration; false uses a plain
        // DefaultHttpClient with the same timeouts.
        if (isCostumCert) {
            // client with the custom SSL socket factory
            httpClient = getNewHttpClient(httpParameters);
        } else {
            // without any changes
            httpClient = new DefaultHttpClient(httpParameters);
        }

        // Checking http request method type
        switch (method) {
            case METHOD_POST: {
                //request method is POST
                HttpPost httpPost = new HttpPost(url);
                // Parameters are sent as an application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                break;
            }
            case METHOD_GET: {
                //request method is GET
                String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
                // The '?' is always added, so empty params give "url?", and params a=1, b=2 give
                // "url?a=1&b=2".
                url += '?' + paramString;
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                break;
            }
            default:
                // Any string other than GET or POST is rejected before a reader is opened.
                throw new IllegalArgumentException("Connection method can be only GET or POST");
        }

        //Read the response
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, HTTP.UTF_8), 8);
        // Each line is re-joined with "\n", so a non-empty body ends with a newline and an empty
        // body yields "".
        StringBuilder sb = new StringBuilder();

        String line;
        final int CHUNK_SIZE = 100;
        Logger.info("Response from", url);
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
            //print long strings in parts to get full visibility in logs
            for (int i = 0; i < line.length(); i += CHUNK_SIZE) {
                int end = i + CHUNK_SIZE;
                if (end > line.length())
                    end = line.length();
                Logger.verbose(line.substring(i, end));
            }
        }
        //noinspection ConstantConditions
        is.close();
        return sb.toString();
    }


    /**
     * Sets HTTP/1.1 and UTF-8 on the caller's params, maps http to port 80 and https to 443 with
     * the default SSL factory, and uses a thread-safe connection manager; any exception falls back
     * to a DefaultHttpClient built without params.
     */
    public HttpClient getNewHttpClient(HttpParams params) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Return JSON object
     *
     * @param applicationContext application context
     * @param url                the address of request
     * @param params             the parameters of request
     * @param method             the method, GET or POST
     * @return JSON object
     * @throws IOException
     * @throws JSONException
     */
    public JSONObject getJsonObjectNoCert(Context applicationContext, String url, List<NameValuePair> params, String method)
            throws IOException, JSONException {
        // Uses the plain client and has no empty-body check, so an empty response makes the
        // JSONObject constructor throw JSONException.
        String json = makeHttpRequest(applicationContext, url, params, method, false);
        return new JSONObject(json);
    }


    public JSONObject getJsonObject(Context applicationContext, String url, List<NameValuePair> params, String method)
            throws IOException, JSONException {
        String json = makeHttpRequest(applicationContext, url, params, method, true);
        // An empty body becomes an empty object instead of a parse error.
        return TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
    }

    public JSONObject getJsonObject(Context applicationContext, String url, List<NameValuePair> params) throws IOException, JSONException {
        // Defaults to POST.
        return getJsonObject(applicationContext, url, params, METHOD_POST);
    }

    public JSONArray getJsonArray(Context applicationContext, String url, List<NameValuePair> params, String method) throws IOException, JSONException {
        String json = makeHttpRequest(applicationContext, url, params, method, true);
        // An empty body becomes an empty array instead of a parse error.
        return TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json);
    }

    public JSONArray getJsonArrayGET(Context applicationContext, String url, List<NameValuePair> params) throws IOException, JSONException {
        return getJsonArray(applicationContext, url, params, METHOD_GET);
    }

    public JSONArray getJsonArray(Context applicationContext, String url, List<NameValuePair> params) throws IOException, JSONException {
        return getJsonArray(applicationContext, url, params, METHOD_POST);
    }

    public int getStatusCode(){
        // Before any request the field is null, so this needs a prior makeHttpRequest call.
        return httpResponse.getStatusLine().getStatusCode();
    }


    //////////////// HERE STARTS STATIC ///////////////////

    public static long getLong(JSONObject jsonObject, String tag) {
        // A missing key or a value that cannot be read as a long yields 0.
        long result = 0;
        try {
            result = jsonObject.getLong(tag);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean getBoolean(JSONObject jsonObject, String tag) {
        boolean result = false;
        try {
            // Numbers count as true only when greater than 0; if reading an int fails, the value
            // is true only when its text is exactly "true", so a JSON true passes but "TRUE" does
            // not.
            result = jsonObject.getInt(tag) > 0;
        } catch (Exception e) {
            try {
                result = jsonObject.getString(tag).equals("true");
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static int getInt(JSONObject jsonObject, String tag) {
        int result = 0;
        try {
            result = jsonObject.getInt(tag);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static double getDouble(JSONObject jsonObject, String tag) {
        double result = 0.0D;
        try {
            result = jsonObject.getDouble(tag);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String tag) {
        String returnString;
        try {
            returnString = jsonObject.getString(tag);
            // Empty values and values whose text is "null" both come back as "", as does any
            // failure.
            if (TextUtils.isEmpty(returnString) || returnString.equals("null"))
                returnString = "";
        } catch (Exception e) {
            returnString = "";
        }
        return returnString;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String tag) {
        JSONObject result = null;
        try {
            // Unlike the other helpers, this returns null when the key is missing or not an
            // object.
            result = jsonObject.getJSONObject(tag);
        } catch (Exception ignored) {
        }
        return result;
    }

}
