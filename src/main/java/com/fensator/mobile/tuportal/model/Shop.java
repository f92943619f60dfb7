/*
 * Read-only store record filled entirely from a JSON object by parse; it has no setters, so its
 * values change only if parse is called again.
 */
package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import org.json.JSONObject;

public class Shop {
    private long id;
    private String name;
    private String address;
    private String city = "";
    private String locationId;

    public Shop(JSONObject o) {
        parse(o);
    }

    public void parse(JSONObject jsonObject) {
        id = JSONParser.getLong(jsonObject, "id");
        name = JSONParser.getString(jsonObject, "name");
        address = JSONParser.getString(jsonObject, "address");
        city = JSONParser.getString(jsonObject, "city");
        // placeId is optional: when the key is missing, locationId stays null, or keeps a value
        // from an earlier parse.
        if (jsonObject.has("placeId")) {
            locationId = JSONParser.getString(jsonObject, "placeId");
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getLocationId() {
        return locationId;
    }
}
