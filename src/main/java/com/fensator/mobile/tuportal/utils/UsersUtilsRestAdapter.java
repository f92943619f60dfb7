/*
 * Turns a list of stored user actions into one JSON object per calendar day, with day boundaries
 * in GMT+01, for upload. The constructor walks the rows once and expects them in ascending date
 * order, since its day boundary only moves forward. Along the way it tracks which leaflet page is
 * open and since when, and adds that interval to the page's view time when the page changes or the
 * app pauses or is destroyed. It also files searches, shop redirects, cuts, favourites, mall
 * clicks and leaflet clicks into the current day's packet. Days that recorded nothing are dropped,
 * and generateOutput serialises the kept packets in order.
 */
package com.fensator.mobile.tuportal.utils;

import com.fensator.mobile.tuportal.model.UserAction;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersUtilsRestAdapter {

    private List<OneDayRestPacket> oneDayPackets = new LinkedList<OneDayRestPacket>();

    /**
     * 86,400,000 ms, one day. The boundary steps forward by this amount, which needs no
     * daylight-saving adjustment because GMT+01 is a fixed offset.
     */
    private static final long PACKET_DATE_INTERVAL = 24 * 60 * 60 * 1000l;

    /**
     * 43,200,000 ms; subtracted from a midnight to stamp each packet with noon of its day.
     */
    private static final long HALF_DAY = (24 * 60 * 60 * 1000) / 2;

    public UsersUtilsRestAdapter(List<UserAction> userActions) {
        parseToOneDayPackets(userActions);
    }

    /**
     * Needs a non-empty list, because the first row sets the first day boundary. A currPage of 0
     * means no page is open and no timer is running.
     */
    private void parseToOneDayPackets(List<UserAction> userActions) {
        long currPage = 0;
        long leafletId = 0l;
        // A first row at 10:00 GMT+01 gives endOfDay as the following midnight and a first packet
        // dated 12:00 of that same day.
        long endOfDay = getEndOfDay(userActions.get(0).getDate());
        long pageStartTime = 0l;
        OneDayRestPacket currPacket = new OneDayRestPacket(endOfDay - HALF_DAY);

        for (UserAction action : userActions) {
            /* we want to change moment when page changes or go out of app*/
            if (action.getMnemonic().equals(UsersUtils.ActionCodes.PAUSED.getLetter())) {
                // Destroy ("2"): books the open page's time up to this moment and marks no page
                // open, so the next row with a page starts a fresh timer.
                if ("2".equals(action.getDescription())) {
                    if (currPage > 0l) {
                        currPacket.addPageTimeAndCutCount(leafletId, currPage, action.getDate() - pageStartTime, false);
                    }
                    currPage = 0l;
                } else if ("1".equals(action.getDescription())) {
                    if (currPage > 0l) {
                        currPacket.addPageTimeAndCutCount(leafletId, currPage, action.getDate() - pageStartTime, false);
                        pageStartTime = action.getDate();
                    }
                } else if ("0".equals(action.getDescription())) {
                    if (currPage > 0l) {
                        pageStartTime = action.getDate();
                    }
                }
            } else if (currPage != action.getPage()) {
                if (currPage > 0l) {
                    currPacket.addPageTimeAndCutCount(leafletId, currPage, action.getDate() - pageStartTime, false);
                }

                leafletId = action.getLeafletId();
                currPage = action.getPage();
                if (currPage > 0l) {
                    pageStartTime = action.getDate();
                }
            }




            /* end of day event */
            // A gap of several days moves endOfDay on a day at a time; empty days add no packet.
            while (endOfDay < action.getDate()) {
                endOfDay += PACKET_DATE_INTERVAL;
                // A finished day is kept only if something was added to it. Page time booked above
                // for this same row has already gone into that earlier day's packet.
                if (currPacket.isSomething()) oneDayPackets.add(currPacket);
                currPacket = new OneDayRestPacket(endOfDay - HALF_DAY);
            }

            // Each row is credited to at most one category, checked in this order, so a search row
            // is never also counted as a click.
            if (somethingIsSearched(action)) {
                currPacket.addSearchToken(action.getDescription());
            } else if (action.getMnemonic().equals(UsersUtils.ActionCodes.SHOP_ENTERED.getLetter())) {
                // Counts one redirect to the shop for this leaflet page; each repeated row adds 1.
                currPacket.addLeafletShopClicked(action.getLeafletId(), action.getPage());
            } else if (action.getMnemonic().equals(UsersUtils.ActionCodes.CUT_FRAGMENT.getLetter())) {
                // A cut adds no view time but increases cutCount for the page by one.
                currPacket.addPageTimeAndCutCount(action.getLeafletId(), action.getPage(), 0, true);
            } else if (action.getMnemonic().equals(UsersUtils.ActionCodes.FAVORITE.getLetter())) {
                // A description of "1" means liked and anything else means unliked; a later row
                // for the same retailer on the same day overwrites the earlier state.
                currPacket.addFavorite(action.getRetailerId(), "1".equals(action.getDescription()));
            } else if (clickedGallery(action)) {
                // Matches the row that nextCenter writes: NOTHING mnemonic, a center set, and
                // retailer and leaflet both 0.
                currPacket.addMallClicked(action.getCenterId());
            } else if (clickedLeaflet(action)) {
                // A row on page 1 of a leaflet, as nextLeaflet writes when a leaflet is opened
                // from its start; repeats within a day collapse in the set.
                currPacket.addLeafletClicked(action.getLeafletId());
            }
        }
        // Adds the last day. A page still open at the end has no closing row, so its time since
        // pageStartTime is not added.
        if (currPacket.isSomething()) oneDayPackets.add(currPacket);
    }

    private boolean clickedLeaflet(UserAction action) {
        return action.getLeafletId()>0 && action.getPage()==1;
    }

    private boolean somethingIsSearched(UserAction action) {
        return action.getRowContext().equals(UsersUtils.RowContext.SEARCH.getLetter()) && !action.getDescription().isEmpty();
    }

    private boolean clickedGallery(UserAction action) {
        return UsersUtils.ActionCodes.NOTHING.getLetter().equals(action.getMnemonic()) && action.getCenterId()>0 && action.getRetailerId()==0 && action.getLeafletId()==0;
    }

    /**
     * Rounds up to the next midnight in GMT+01: 23:59 gives the midnight just after it, and
     * exactly 00:00 gives the midnight a full day later, because the day is added before the time
     * is zeroed.
     */
    private long getEndOfDay(long date) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+01"));
        cal.setTimeInMillis(date);
        cal.add(Calendar.DATE, 1); // add one, to get in next day
        cal.set(Calendar.MILLISECOND, 0); // zero out and set to beginig of day
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    public String generateOutput(String userIdentificator, String userCity, String mobileVersion) {
        // An empty string means there is nothing to send; sendUtils checks for it.
        if (oneDayPackets.isEmpty()) return "";
        else return toJSON(userIdentificator, userCity,mobileVersion).toString();
    }

    private JSONArray toJSON(String userIdentificator, String userCity, String mobileVersion) {
        JSONArray result = new JSONArray();
        for (OneDayRestPacket packet : oneDayPackets) {
            JSONObject jsonPacket = packet.toJSON(userIdentificator, userCity,mobileVersion);
            result.put(jsonPacket);
        }
        return result;
    }

    /**
     * Collects one day's statistics. isSomething becomes true on the first add of any kind and
     * decides whether the day is kept.
     */
    private static class OneDayRestPacket {
        private static final String REST_NAME_DATE = "date";
        private static final String USER_IDENTIFICATOR = "userIdentificator";
        private static final String USER_CITY = "userCity";
        private static final String USER_OS_VALUE = "Android";
        private static final String USER_OS = "userOperatingSystem";
        private static final String STAT_VERSION = "version";
        private static final String MOBILE_VERSION = "mobileVersion";
        private static final String STAT_VERSION_VALUE = "0.9";
        private static final String REST_NAME_SEARCH_LIST = "searchedWordList";
        private static final String REST_NAME_LEAFLETS_LIST = "leafletsClickedList";
        private static final String REST_NAME_SHOPPING_CENTER_LIST = "mallsClickedList";
        private static final String REST_NAME_FAVORITES_MAP = "likedNetworksList";
        private static final String REST_NAME_FAVORITES_MAP_RETAILER = "networkLikeId";
        private static final String REST_NAME_FAVORITES_MAP_IS_FAVORITE = "networkLikeStatus";
        private static final String REST_NAME_LEAFLET_PAGES_MAP = "pagesStatistics";
        private static final String REST_NAME_LEAFLET_PAGES_MAP_LEAFLET_ID = "leafletId";

        private static final String REST_NAME_LEAFLET_PAGES_MAP_PAGES_LIST = "pageList";
        private static final String REST_NAME_LEAFLET_PAGES_MAP_PAGE = "pageNumber";
        private static final String REST_NAME_LEAFLET_PAGES_MAP_VIEW_TIME = "viewTime";
        private static final String REST_NAME_LEAFLET_PAGES_MAP_CUT_COUNT = "cutCount";
        private static final String REST_NAME_LEAFLET_GOTO_SHOP = "redirects";


        private long date;
        private Set<String> searchList;
        private Set<Long> leafletsList;
        private Set<Long> shoppingCentersList;
        private Map<Long, Boolean> favoritesMap;
        /**
         * Maps a leaflet id to a map from page number to that page's counters.
         */
        private Map<Long, Map<Long, LeafletPagRestInfo>> leafletPagesMap;
        private boolean isSomething = false;

        /**
         * Counters for one leaflet page: redirects to the shop, milliseconds of viewing and number
         * of cuts.
         */
        private static class LeafletPagRestInfo {
            public long shopClickCount;
            public long viewTime;
            public int cutCount;
        }

        public OneDayRestPacket(long date) {
            this.date = date;
            // The LinkedHashSets keep first-seen order and drop repeats; the HashMaps for
            // favourites and pages give their entries in no fixed order.
            leafletsList = new LinkedHashSet<Long>();
            leafletPagesMap = new HashMap<Long, Map<Long, LeafletPagRestInfo>>();
            searchList = new LinkedHashSet<String>();
            favoritesMap = new HashMap<Long, Boolean>();
            shoppingCentersList = new LinkedHashSet<Long>();
        }

        public void addSearchToken(String searchToken) {
            isSomething = true;
            searchList.add(searchToken);
        }

        public void addFavorite(long retailerId, boolean isFavorite) {
            isSomething = true;
            favoritesMap.put(retailerId, isFavorite);
        }

        public void addMallClicked(long shoppingCenterId) {
            isSomething = true;
            shoppingCentersList.add(shoppingCenterId);
        }

        public void addLeafletClicked(long leafletId) {
            isSomething = true;
            leafletsList.add(leafletId);
        }


        /**
         * Dates and view times are sent in seconds. A JSONException at any step yields an empty
         * object for this day instead of a partial one.
         */
        public JSONObject toJSON(String userIdentificator, String userCity, String mobileVersion) {
            JSONObject result;
            try {
                result = new JSONObject();
                // A packet stamped 1,700,000,000,000 ms is sent as 1,700,000,000.
                result.put(REST_NAME_DATE, date / 1000l);
                result.put(USER_IDENTIFICATOR, userIdentificator);
                result.put(USER_CITY, userCity);
                result.put(USER_OS, USER_OS_VALUE);
                result.put(MOBILE_VERSION, mobileVersion);
                result.put(STAT_VERSION, STAT_VERSION_VALUE);
                result.put(REST_NAME_SEARCH_LIST, new JSONArray(searchList));
                result.put(REST_NAME_LEAFLETS_LIST, new JSONArray(leafletsList));
                result.put(REST_NAME_SHOPPING_CENTER_LIST, new JSONArray(shoppingCentersList));
                result.put(REST_NAME_FAVORITES_MAP, makeFavoritesMapGoodJSON());
                result.put(REST_NAME_LEAFLET_PAGES_MAP, makeLeafletsPagesMapGoodJSON());

            } catch (JSONException e) {
                result = new JSONObject();
                e.printStackTrace();
            }
            return result;
        }

        private JSONArray makeLeafletsPagesMapGoodJSON() throws JSONException {
            JSONArray result = new JSONArray();
            for (Map.Entry<Long, Map<Long, LeafletPagRestInfo>> entry : leafletPagesMap.entrySet()) {
                JSONObject entryJSON = new JSONObject();
                entryJSON.put(REST_NAME_LEAFLET_PAGES_MAP_LEAFLET_ID, entry.getKey());
                JSONArray pagesListJSONArray = new JSONArray();

                for (Map.Entry<Long, OneDayRestPacket.LeafletPagRestInfo> innerEntry : entry.getValue().entrySet()) {
                    JSONObject innerEntryJSON = new JSONObject();
                    innerEntryJSON.put(REST_NAME_LEAFLET_PAGES_MAP_PAGE, innerEntry.getKey());
                    innerEntryJSON.put(REST_NAME_LEAFLET_GOTO_SHOP, innerEntry.getValue().shopClickCount);
                    // Integer division truncates, so 2,500 ms of viewing is sent as 2.
                    innerEntryJSON.put(REST_NAME_LEAFLET_PAGES_MAP_VIEW_TIME, innerEntry.getValue().viewTime / 1000);
                    innerEntryJSON.put(REST_NAME_LEAFLET_PAGES_MAP_CUT_COUNT, innerEntry.getValue().cutCount);
                    pagesListJSONArray.put(innerEntryJSON);
                }
                entryJSON.put(REST_NAME_LEAFLET_PAGES_MAP_PAGES_LIST, pagesListJSONArray);
                result.put(entryJSON);
            }
            return result;
        }

        private JSONArray makeFavoritesMapGoodJSON() throws JSONException {
            JSONArray result = new JSONArray();
            for (Map.Entry<Long, Boolean> entry : favoritesMap.entrySet()) {
                JSONObject entryJSON = new JSONObject();
                entryJSON.put(REST_NAME_FAVORITES_MAP_RETAILER, entry.getKey());
                entryJSON.put(REST_NAME_FAVORITES_MAP_IS_FAVORITE, entry.getValue());
                result.put(entryJSON);
            }
            return result;
        }

        /**
         * Creates the leaflet map and the page entry on first use, the same way
         * addPageTimeAndCutCount does, so redirects, time and cuts for one page share a single
         * entry.
         */
        private void addLeafletShopClicked(long leafletId, long page) {
            isSomething = true;

            Map<Long, OneDayRestPacket.LeafletPagRestInfo> tmp = leafletPagesMap.get(leafletId);
            if (tmp == null) {
                tmp = new HashMap<Long, OneDayRestPacket.LeafletPagRestInfo>();
                leafletPagesMap.put(leafletId, tmp);
            }
            LeafletPagRestInfo leafletInfo = tmp.get(page);
            if (leafletInfo == null) {
                leafletInfo = new LeafletPagRestInfo();
                tmp.put(page, leafletInfo);
            }
            leafletInfo.shopClickCount++;
        }

        private void addPageTimeAndCutCount(long leafletId, long page, long time, boolean isCut) {
            isSomething = true;

            Map<Long, OneDayRestPacket.LeafletPagRestInfo> tmp = leafletPagesMap.get(leafletId);
            if (tmp == null) {
                tmp = new HashMap<Long, OneDayRestPacket.LeafletPagRestInfo>();
                leafletPagesMap.put(leafletId, tmp);
            }
            LeafletPagRestInfo leafletInfo = tmp.get(page);
            if (leafletInfo == null) {
                leafletInfo = new LeafletPagRestInfo();
                tmp.put(page, leafletInfo);
            }

            // time is 0 for cut rows, so only closed viewing intervals increase viewTime.
            leafletInfo.viewTime += time;
            if (isCut) leafletInfo.cutCount++;
        }

        public boolean isSomething() {
            return isSomething;
        }
    }
}
