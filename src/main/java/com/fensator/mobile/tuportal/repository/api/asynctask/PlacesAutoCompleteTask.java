package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.text.TextUtils;

import com.fensator.mobile.tuportal.model.Place;
import com.fensator.mobile.tuportal.repository.api.JSONParser;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.velnoza.androidlogger.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place search of the map service. The calls block, so they belong off the UI thread.
 */
public class PlacesAutoCompleteTask {

    /**
     * Places matching the typed text, without coordinates. Empty on no text or on any error.
     */
    public static List<Place> autocomplete(String input) {
        List<Place> result = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return result;
        }
        try {
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("input", input));
            JSONArray array = new JSONParser().getJsonArrayGET(null, RestMetaData.MAPS_PLACE_SEARCH, params);
            for (int i = 0; i < array.length(); i++) {
                result.add(new Place(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.debug("PlacesAutoCompleteTask", "autocomplete", e.getMessage());
        }
        return result;
    }

    /**
     * The first place matching the text, or null when none is found.
     */
    public static Place getPlace(String input) {
        List<Place> places = autocomplete(input);
        return places.isEmpty() ? null : places.get(0);
    }

    /**
     * Fills the place's coordinates from its details. On failure the place stays without location.
     */
    public static Place getLocation(Place place) {
        try {
            List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("placeId", place.getPlaceId()));
            JSONObject json = new JSONParser().getJsonObject(null, RestMetaData.MAPS_PLACE_DETAILS, params, JSONParser.METHOD_GET);
            if (json.has("x") && json.has("y")) {
                place.setLocation(json.getDouble("x"), json.getDouble("y"));
            }
        } catch (Exception e) {
            Logger.debug("PlacesAutoCompleteTask", "getLocation", e.getMessage());
        }
        return place;
    }
}
