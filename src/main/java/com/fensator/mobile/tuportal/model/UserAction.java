/*
 * Mutable value object for one user action: when it happened, where it happened (center, retailer,
 * leaflet and page), and a mnemonic and description of what it was.
 */
package com.fensator.mobile.tuportal.model;

public class UserAction {

	private String rowContext;
	// Data akcji
	private long date;
	// Id centrum handlowego
	private long centerId;
	// Id sieci
	private long retailerId;
	// Id gazetki
	private long leafletId;
	// Numer strony gazetki
	private long page;

	private String mnemonic;

	private String description;

	/**
	 * Every argument is stored through its setter rather than by direct assignment, so a subclass
	 * overriding a setter would change what the constructor keeps. The order of the calls does not
	 * matter because each setter writes a different field.
	 */
	public UserAction(long date, String rowContext, long centerId,
			long retailerId, long leafletId, long pageNumber, String mnemonic,
			String description) {
		setMnemonic(mnemonic);
		setRetailerId(retailerId);
		setRowContext(rowContext);
		setPage(pageNumber);
		setLeafletId(leafletId);
		// centerId is stored by setShoppingCenterId but read back through getCenterId.
		setShoppingCenterId(centerId);
		setDate(date);
		setDescription(description);
	}

	public String getRowContext() {
		return rowContext;
	}

	public void setRowContext(String rowContext) {
		this.rowContext = rowContext;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getCenterId() {
		return centerId;
	}

	public void setShoppingCenterId(long centerId) {
		this.centerId = centerId;
	}

	public long getRetailerId() {
		return retailerId;
	}

	public void setRetailerId(long retailerId) {
		this.retailerId = retailerId;
	}

	public long getLeafletId() {
		return leafletId;
	}

	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	public String getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
