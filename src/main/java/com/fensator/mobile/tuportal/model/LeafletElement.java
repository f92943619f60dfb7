/*
 * Holds one product pin of a leaflet page: its server id, local row id, the leaflet and page it
 * belongs to, its spot on the page, and its name, link, price and image. An instance is built
 * either field by field from a stored row or from a server JSON object. Afterwards only the
 * leaflet id and the image URL can change.
 */
package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import org.json.JSONObject;

/**
 * A product pin on a leaflet page; rows of LeafletElementTable hold the same fields.
 */
public class LeafletElement {

	/**
	 * Local row id; the JSON constructor never sets it, so it stays 0 until the full constructor
	 * is used.
	 */
	private long ID;
	/**
	 * The server's id of the pin, read from the JSON key "id".
	 */
	private long servId;
	private long leafletId;
	private long leafletPageId;
	private String name;
	/**
	 * x and y place the pin on its page and are read from the JSON as ints.
	 */
	private int x;
	private int y;
	private String link;
	private double price;
	private String imageUrl;

	public LeafletElement() {
	}

	public LeafletElement(long ID, long servId, long leafletId, long leafletPageId, String name, int x, int y,
			String link, double price, String imageUrl) {
		this.ID = ID;
		this.servId = servId;
		this.leafletId = leafletId;
		this.leafletPageId = leafletPageId;
		this.name = name;
		this.x = x;
		this.y = y;
		this.link = link;
		this.price = price;
		this.imageUrl = imageUrl;
	}

	/**
	 * Reads every field through JSONParser's static getters, with the key "pageId" going to
	 * leafletPageId.
	 */
	public LeafletElement(JSONObject json) {
		servId = JSONParser.getLong(json, "id");
		leafletId = JSONParser.getLong(json, "leafletId");
		leafletPageId = JSONParser.getLong(json, "pageId");
		name = JSONParser.getString(json, "name");
		x = JSONParser.getInt(json, "x");
		y = JSONParser.getInt(json, "y");
		link = JSONParser.getString(json, "link");
		price = JSONParser.getDouble(json, "price");
		imageUrl = JSONParser.getString(json, "imageUrl");
	}

	public long getID() {
		return ID;
	}

	public long getServId() {
		return servId;
	}

	public long getLeafletId() {
		return leafletId;
	}

	/**
	 * Lets a caller tie the pin to a leaflet after parsing.
	 */
	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}

	public long getLeafletPageId() {
		return leafletPageId;
	}

	public String getName() {
		return name;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getLink() {
		return link;
	}

	public double getPrice() {
		return price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
