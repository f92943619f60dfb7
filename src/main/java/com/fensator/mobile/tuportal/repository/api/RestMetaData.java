/*
 * Builds every server address the app calls from one base URL. The static finals are computed
 * once, when the class is first loaded, so setting the "tuportal.server" property afterwards
 * changes nothing. REST calls hang under "<base>rest/", while images and the map-service answers
 * hang directly under the base. Only the four image bases can be reassigned at run time.
 */
package com.fensator.mobile.tuportal.repository.api;

/**
 * Addresses of the app's server. All of them hang on one setting, the system property
 * "tuportal.server" naming the server's base URL; by default it points at this machine.
 */
public class RestMetaData {

    public static final String SERVER = System.getProperty("tuportal.server", "http://127.0.0.1:8080/");
    /**
     * Kept private; callers use the full endpoint constants below.
     */
    private static final String REST = SERVER + "rest/";

    // Image bases; the config parameters read at start can replace them.
    public static String REST_IMAGES_PAGE_URL = SERVER + "img/pages/";
    /**
     * Not final, like the page image base above, so code that reads the config parameters can
     * point it elsewhere.
     */
    public static String REST_IMAGES_NETWORK_URL = SERVER + "img/networks/";
    public static String REST_IMAGES_AD = SERVER + "img/ads/";
    public static String REST_IMAGES_CATEGORY_URL = SERVER + "img/categories/";

    /**
     * Endpoints for the app itself: the version check, config parameters, categories, keywords and
     * the survey.
     */
    public static final String REST_CHECK_VERSION = REST + "version/";
    public static final String REST_CONFIG_PARAMETER = REST + "config/";
    public static final String CATEGORIES_URL = REST + "categories/";
    public static final String REST_KEYWORDS = REST + "keywords/list/";
    public static final String REST_SURVEY = REST + "survey/";

    /**
     * Leaflet lists. The "newest", "category" and "search" endpoints are picked by
     * GetNewestLeafletsListAsyncTask and its subclasses.
     */
    public static final String REST_LEAFLETS_NEWEST = REST + "leaflets/newest/";
    public static final String REST_LEAFLETS_BY_CATEGORY = REST + "leaflets/category/";
    public static final String REST_LEAFLETS_BY_SEARCH = REST + "leaflets/search/";
    public static final String REST_LEAFLETS_WITH_RETAILERS = REST + "leaflets/withNetworks/";
    public static final String REST_LEAFLETS_BY_RETAILER_IDS = REST + "leaflets/networks/";
    public static final String REST_LEAFLETS_BY_SHOPPING_CENTER = REST + "leaflets/mall/";
    public static final String REST_LEAFLET_PAGE_LIST = REST + "leaflet/pages/";
    public static final String REST_LEAFLET_PAGE_ELEMENTS = REST + "leaflet/page/elements/";

    /**
     * Endpoints for improved ("flat") leaflets and their pages.
     */
    public static final String REST_FLATS_ALL = REST + "flats/all/";
    public static final String REST_FLATS_LOCATION = REST + "flats/location/";
    public static final String REST_FLAT_LEAFLET_PAGE_LIST = REST + "flats/pages/";

    /**
     * Retailer endpoints. The "leafletsCount" one is used with location parameters, and
     * "mall/networks/" with a mall id.
     */
    public static final String REST_RETAILERS = REST + "networks/";
    public static final String REST_RETAILERS_WITH_LEAFLET_COUNT = REST + "networks/leafletsCount/";
    public static final String REST_RETAILER_URL = REST + "network/";
    public static final String REST_RETAILER_LEAFLET_LIST = REST + "network/leaflets/";
    public static final String REST_RETAILER_LAST_LEAFLET_BY_XY = REST + "network/lastLeaflet/";

    /**
     * Shopping-center and nearby-shop lookups.
     */
    public static final String REST_SHOPPING_CENTER_BY_LOCATION = REST + "malls/location/";
    public static final String REST_SHOPPING_CENTER_RETAILERS = REST + "mall/networks/";
    public static final String REST_NEARBYSHOPS_VIA_LEAFLET = REST + "shops/leaflet/";
    public static final String REST_NEARBYSHOPS_VIA_IMPROVED_LEAFLET = REST + "shops/flat/";

    public static final String REST_RANDOM_BIG_AD = REST + "ad/random/";
    public static final String REST_AD_CLICKED = REST + "ad/clicked/";
    public static final String REST_PINURL_CLICKED = REST + "pin/clicked/";
    public static final String REST_SHOPPING_CART_UPLOAD = REST + "cart/upload/";
    /**
     * Cart images sit under the server base, not under the REST root.
     */
    public static final String REST_SHOPPING_CART_IMAGE = SERVER + "img/cart/";

    public static final String REST_UPLOAD_EMAIL = REST + "user/email/";
    public static final String REST_UPLOAD_LOCATION = REST + "user/location/";
    public static final String REST_UPLOAD_STATS = REST + "user/stats/";
    public static final String REST_UPLOAD_SURVEY = REST + "survey/answer/";

    // What a map service answered for the app: the city of a point, a place search, a place's details.
    public static final String MAPS_CITY_OF_POINT = SERVER + "maps/geocode/";
    /**
     * The place-details address is the one GetOpeningHoursAsyncTask requests with GET.
     */
    public static final String MAPS_PLACE_SEARCH = SERVER + "maps/place/search/";
    public static final String MAPS_PLACE_DETAILS = SERVER + "maps/place/details/";
}
