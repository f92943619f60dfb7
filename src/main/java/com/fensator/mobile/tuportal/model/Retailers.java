/*
 * Model of a retail chain, built either from separate values or from a JSON object, and ordered by
 * name. The JSON constructor and parse fill only the server id, name and logo path. ID,
 * lastLeafletServId and count keep their defaults unless their setters are called.
 */
package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("all")
public class Retailers implements Serializable ,Comparable<Retailers> {

	private static final long serialVersionUID = -1222176389034435177L;

	/**
	 * Polish collation rules order names alphabetically for that language, so accented letters
	 * such as ł sort next to their base letters instead of by character code.
	 */
	private static final Collator COLLATOR = Collator
			.getInstance(new Locale("pl", "PL"));

	private long ID;
	private long servId;
	private String name;
	private String iconPath;
	private long lastLeafletServId = 0;
	/**
	 * Starts at -1, so any value of zero or more can only come from setCount.
	 */
	private int count = -1;

	public Retailers() {
	}

	public Retailers(long ID, long servId, String name,
			String iconPath, long lastLeafletServId) {
		super();
		this.ID = ID;
		this.servId = servId;
		this.name = name;
		this.iconPath = iconPath;
		setLastLeafletServId(lastLeafletServId);
	}

	public Retailers(JSONObject json) {
		parse(json);
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		this.ID = iD;
	}

	public long getServId() {
		return servId;
	}

	public void setServId(long servId) {
		this.servId = servId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public long getLastLeafletServId() {
		return lastLeafletServId;
	}

	public void setLastLeafletServId(long lastLeafletServId) {
		this.lastLeafletServId = lastLeafletServId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The JSON key id goes into servId, not ID.
	 */
	public void parse(JSONObject jsonObject) {
		servId = JSONParser.getLong(jsonObject, "id");
		name = JSONParser.getString(jsonObject, "name");
		iconPath = JSONParser.getString(jsonObject, "logo");
	}

	@Override
	public int compareTo(Retailers n) {
		return COLLATOR.compare(name, n.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
