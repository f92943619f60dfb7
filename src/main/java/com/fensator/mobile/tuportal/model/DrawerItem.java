/*
 * Describes one navigation-drawer row, built either from a title and icon resource or from a
 * server JSON object with id, name, icon URL and leaflet count. isCategory splits rows by whether
 * an icon resource id is set.
 */
package com.fensator.mobile.tuportal.model;

import com.fensator.mobile.tuportal.repository.api.JSONParser;

import java.io.Serializable;

import org.json.JSONObject;

public class DrawerItem implements Serializable{

    private static final long serialVersionUID = -831547713059334208L;
    private long ID;
    private long servId;
    private String title;
    /**
     * -1 stands for no count, and parse keeps -1 when leafletCount is missing.
     */
    private int count = -1;
    private String thumbnailUrl;

    /**
     * 0 means no icon resource, which isCategory reads as a category row.
     */
    private int drawableId = 0;

    public DrawerItem(){}

    public DrawerItem(long ID,
                      long servId,
                      String title,
                      int count,
                      String thumbnailUrl) {
        this.ID = ID;
        this.servId = servId;
        this.title = title;
        this.count = count;
        this.thumbnailUrl = thumbnailUrl;
    }

    public DrawerItem(long ID,
                      long servId,
                      String title,
                      int count,
                      int drawableId) {
        this.ID = ID;
        this.servId = servId;
        this.title = title;
        this.count = count;
        setDrawableId(drawableId);
    }

    /**
     * Leaves drawableId at 0, so this row counts as a category.
     */
    public DrawerItem(String title) {
        this.title = title;
    }

    public DrawerItem(String title, int drawableId) {
        this.title = title;
        setDrawableId(drawableId);
    }

    public DrawerItem(JSONObject object){
        parse(object);
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getServId() {
        return servId;
    }

    public void setServId(long servId) {
        this.servId = servId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * Example: an item made by the JSON constructor has drawableId 0 and returns true, while one
     * made with a nonzero resource id returns false.
     */
    public boolean isCategory() {
        return getDrawableId() == 0;
    }

    /**
     * Fills servId, not ID, so ID stays 0 until setID is called. Calling it again overwrites these
     * four fields but leaves ID and drawableId.
     */
    public void parse(JSONObject jsonObject){
        servId = JSONParser.getLong(jsonObject, "id");
        title = JSONParser.getString(jsonObject, "name");
        thumbnailUrl = JSONParser.getString(jsonObject, "icon");
        count = jsonObject.optInt("leafletCount", -1);
    }


}
