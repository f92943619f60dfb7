/*
 * Serializable holder for one shopping-cart entry that links a named item and its image to a
 * leaflet and a leaflet element by their ids; it has an empty constructor, a full one, and getters
 * and setters.
 */
package com.fensator.mobile.tuportal.model;

import java.io.Serializable;

@SuppressWarnings("all")
public class ShoppingCartItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7357314569723864577L;

	private long ID;
	private long leafletId;
	private String leafletName;
	private long leafletElementId;
	private String name;
	private String imagePath;

	public ShoppingCartItem() {

	}

	/**
	 * Stores each argument unchanged; the empty constructor leaves the ids at 0 and the strings
	 * null.
	 */
	public ShoppingCartItem(long ID, long leafletId, String leafletName,
			long leafletElementId, String name, String imagePath) {
		super();
		this.ID = ID;
		this.leafletId = leafletId;
		this.leafletName = leafletName;
		this.leafletElementId = leafletElementId;
		this.name = name;
		this.imagePath = imagePath;
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public long getLeafletId() {
		return leafletId;
	}

	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}

	public String getLeafletName() {
		return leafletName;
	}

	public void setLeafletName(String leafletName) {
		this.leafletName = leafletName;
	}

	public long getLeafletElementId() {
		return leafletElementId;
	}

	public void setLeafletElementId(long leafletElementId) {
		this.leafletElementId = leafletElementId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
