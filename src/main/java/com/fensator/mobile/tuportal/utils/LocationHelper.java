/*
 * A singleton over SharedPreferences on the application context. The chosen location's
 * coordinates, name and postal code live in one preferences file, and the search radius lives in a
 * settings file. Getters return defaults when a key is absent: the fixed coordinates, a radius of
 * 50, or null for the name and postal code. Each remove method makes the matching getter fall back
 * to its default. Writes use apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.fensator.mobile.tuportal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.Nullable;

import com.fensator.mobile.tuportal.TropicielOkazjiApp;

public class LocationHelper {
    private static LocationHelper instance;
    private static final String LOCATION_MAP_NAME = "fensator.tuportal.LOCATION_MAP_NAME";
    private static final String LOCATION_LATITUDE = "fensator.tuportal.LOCATION_LATITUDE";
    private static final String LOCATION_LONGITUDE = "fensator.tuportal.LOCATION_LONGITUDE";
    private static final String LOCATION_NAME = "fensator.tuportal.LOCATION_NAME";
    private static final String POSTAL_CODE = "postal_code";

    /**
     * Default coordinates returned while no location has been saved.
     */
    private static final Location WARSAW_LOCATION = new Location("network");
    static {
        WARSAW_LOCATION.setLatitude(52.229676);
        WARSAW_LOCATION.setLongitude(21.012229);
        // Created eagerly in the static initializer, after the default coordinates are set.
        instance = new LocationHelper();
    }

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    public double getLatitude() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME, Context.MODE_PRIVATE);
        // Stored as a float, so a saved or default coordinate keeps only about seven significant
        // digits even though a double is returned.
        return shp.getFloat(LOCATION_LATITUDE, (float) WARSAW_LOCATION.getLatitude());
    }

    public double getLongitude() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME, Context.MODE_PRIVATE);
        return shp.getFloat(LOCATION_LONGITUDE, (float) WARSAW_LOCATION.getLongitude());
    }

    public void saveLocation(float latitude, float longitude) {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME, Context.MODE_PRIVATE);
        // Both coordinates go through one editor, so they are written together.
        shp.edit().putFloat(LOCATION_LATITUDE, latitude).putFloat(LOCATION_LONGITUDE, longitude).apply();
    }

    public void removeLocation() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME, Context.MODE_PRIVATE);
        // Removing both keys makes getLatitude and getLongitude return the default coordinates
        // again.
        shp.edit().remove(LOCATION_LATITUDE).remove(LOCATION_LONGITUDE).apply();
    }

    public double getRadius() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE);
        // Stored as an int with a default of 50 and widened to double on return.
        return shp.getInt("fensator.tuportal.SETTINGS_RADIUS", 50);
    }

    public void saveRadius(int radius) {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE);
        // No range check is applied; any int is stored.
        shp.edit().putInt("fensator.tuportal.SETTINGS_RADIUS", radius).apply();
    }

    public void removeRadius() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences("fensator.tuportal.SETTINGS", Context.MODE_PRIVATE);
        shp.edit().remove("fensator.tuportal.SETTINGS_RADIUS").apply();
    }

    @Nullable
    public String getLocationName() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        // Null when no name has been saved, or after removeLocationName.
        return shp.getString(LOCATION_NAME, null);
    }

    public void saveLocationName(String locationName) {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        shp.edit().putString(LOCATION_NAME, locationName).apply();
    }

    public void removeLocationName() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        shp.edit().remove(LOCATION_NAME).apply();
    }

    @Nullable
    public String getPostalCode() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        // Kept in the same preferences file as the coordinates and name, under the plain key
        // postal_code.
        return shp.getString(POSTAL_CODE, null);
    }

    public void savePostalCode(String postalCode) {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        shp.edit().putString(POSTAL_CODE, postalCode).apply();
    }

    public void removePostalCode() {
        SharedPreferences shp = TropicielOkazjiApp.getAppContext().getSharedPreferences(LOCATION_MAP_NAME , Context.MODE_PRIVATE);
        shp.edit().remove(POSTAL_CODE).apply();
    }
}
