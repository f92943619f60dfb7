package com.fensator.mobile.tuportal.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.velnoza.androidlogger.Logger;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LocationUtils {
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private LocationUtils() {
    }

    /**
     * True when the network or the GPS provider is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether location is better than currentBestLocation: a fix more than two minutes newer wins,
     * one more than two minutes older loses; otherwise the more accurate wins, then a newer one
     * that is not less accurate, then a newer one from the same provider not much less accurate.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Name of the city at the point, asked of the map service; "" when none is near or on error.
     * Blocks, so it belongs off the UI thread.
     */
    public static String getLocationCityName(double latitude, double longitude) {
        try {
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("x", latitude + ""));
            params.add(new BasicNameValuePair("y", longitude + ""));
            JSONObject json = new JSONParser().getJsonObject(null, RestMetaData.MAPS_CITY_OF_POINT, params, JSONParser.METHOD_GET);
            return JSONParser.getString(json, "city");
        } catch (Exception e) {
            Logger.debug("LocationUtils", "getLocationCityName", e.getMessage());
            return "";
        }
    }
}
