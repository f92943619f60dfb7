/*
 * Plain holder that pairs a page URL with the id of the leaflet it belongs to, plus its own ID. It
 * has no logic, only constructors and accessors.
 */
package com.fensator.mobile.tuportal.model;

public class PagesToDownload {

    private long ID;
    private long leafletId;
    private String pageUrl;

    public PagesToDownload() {
    }

    /**
     * With the no-arg constructor the fields stay 0 and null until the setters fill them.
     */
    public PagesToDownload(long ID, long leafletId,
                           String pageUrl) {
        super();
        this.ID = ID;
        this.leafletId = leafletId;
        this.pageUrl = pageUrl;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getLeafletId() {
        return leafletId;
    }

    public void setLeafletId(long leafletId) {
        this.leafletId = leafletId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

}
