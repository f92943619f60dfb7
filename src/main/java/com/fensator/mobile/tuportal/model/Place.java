package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import org.json.JSONObject;

/**
 * A place found by the map service: its id, city and description. The coordinates are known only
 * after the place's details were read (see PlacesAutoCompleteTask.getLocation).
 */
public class Place {
    private String placeId;
    private String city;
    private String description;
    private double latitude;
    private double longitude;
    private boolean location;

    public Place(JSONObject jsonObject) {
        placeId = JSONParser.getString(jsonObject, "placeId");
        city = JSONParser.getString(jsonObject, "city");
        description = JSONParser.getString(jsonObject, "description");
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasLocation() {
        return location;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = true;
    }
}
