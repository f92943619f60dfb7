/*
 * Shopping-center model built from a JSON object. Besides id, name, logo and detect range, parse
 * splits one packed string into a city and two coordinates.
 */
package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import java.io.Serializable;

import org.json.JSONObject;

public class ShoppingCenter implements Serializable {

	private static final long serialVersionUID = 8586945228171858725L;

	private String name = "";
	private String city = "";
	private String image = "";
	private double latitude;
	private double longitude;
	private long serverId;
	/**
	 * Starts at -1 and has no setter, so getLeafletsCount returns -1 for every instance.
	 */
	private long leafletsCount = -1;
	private Long detectRange;

    public Long getDetectRange() {
        return detectRange;
    }

    public void setDetectRange(Long detectRange) {
        this.detectRange = detectRange;
    }

    public ShoppingCenter(){

    }

	public ShoppingCenter(JSONObject jsonObject) {
        this();
		parse(jsonObject);
	}

	private void parse(JSONObject jsonObject) {
        serverId = JSONParser.getLong(jsonObject, "id");
        // The url key packs city, latitude and longitude separated by semicolons, e.g.
        // "A;52.1;21.0" gives city A, latitude 52.1 and longitude 21.0.
        city = JSONParser.getString(jsonObject, "url");
        name = JSONParser.getString(jsonObject, "name");
        image = JSONParser.getString(jsonObject, "logo");
        detectRange = JSONParser.getLong(jsonObject, "detectRange");
        // If the string has fewer than three parts or a number does not parse, the exception is
        // printed, the coordinates stay 0.0, and city may still hold the first part.
        try {
            String[] arr = city.split(";");
            city = arr[0];
            latitude = Double.parseDouble(arr[1]);
            longitude = Double.parseDouble(arr[2]);
        }catch(Exception e){e.printStackTrace();}

	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getImage() {
		return image;
	}

	public long getServerId() {
		return serverId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getLeafletsCount() {
		return leafletsCount;
	}
}
