/*
 * Holds app-wide state in one lazily created instance: a day/month/year date format and a
 * concurrent map of leaflets keyed by Long, alongside constant config keys and image directory
 * paths. getInstance builds the instance on its first call and reuses it afterwards. recycle calls
 * saveState and then drops the instance, so the next getInstance starts with a new, empty leaflet
 * map.
 */
package com.fensator.mobile.tuportal.view;

import com.fensator.mobile.tuportal.model.Leaflet;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Global {
    public static final String CONFIG_CATEGORIES = "category_image_url_mobile";
    public static final String CONFIG_ADS = "ad_image_url_mobile";
    public static final String CONFIG_LEAFLETS = "lealfet_image_url_mobile";
    public static final String CONFIG_RETAILERS = "network_image_url_mobile";
    public static final String SHARED_IMAGES_DIRECTORY_PATH = "/images/";
    /**
     * Built from the shared directory, giving "/images/shopping_cart_items/"; the leaflets path
     * below gives "/images/leaflets/".
     */
    public static final String SHOPPINGCART_IMAGES_DIRECTORY_PATH = SHARED_IMAGES_DIRECTORY_PATH+"shopping_cart_items/";
    public static final String LEAFLETS_IMAGES_DIRECTORY_PATH = SHARED_IMAGES_DIRECTORY_PATH+"leaflets/";
    private static Global global = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    public SimpleDateFormat getSdf() {
        return sdf;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so every entry needs a non-null id and
     * leaflet.
     */
    private Map<Long,Leaflet> downloadingLeaflets = new ConcurrentHashMap<>();

    private Global() {

    }

    /**
     * Returns the cached instance; only a null reference, at first use or after recycle, creates a
     * new one.
     */
    public static Global getInstance() {
        if(global == null)
            global = new Global();

        return global;
    }

    /**
     * saveState runs only when an instance exists; the reference is cleared either way.
     */
    public static void recycle() {
        if(global != null)
            saveState();

        global = null;
    }

    public static void saveState() {

    }

    /**
     * Hands out the live map itself, so callers add and remove entries directly in the shared
     * state.
     */
    public Map<Long, Leaflet> getDownloadingLeaflets() {
        return downloadingLeaflets;
    }

}
