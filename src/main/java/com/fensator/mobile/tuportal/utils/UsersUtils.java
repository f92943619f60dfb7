/*
 * Records the user's navigation and actions as rows in a local table, and later packs them into
 * JSON for upload. One process-wide instance keeps a single mutable UserAction that acts as the
 * current navigation state. Each next* method updates some of its fields, stamps the time and
 * inserts it, so every row carries the category, center, retailer, leaflet and page still in
 * effect from earlier calls. sendUtils reads the stored rows, hands them to UsersUtilsRestAdapter
 * to be grouped by day and starts an upload task. clearTable and deleteOutdated remove rows from
 * the table.
 */
package com.fensator.mobile.tuportal.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.fensator.mobile.tuportal.model.UserAction;
import com.fensator.mobile.tuportal.repository.api.asynctask.UploadUsersUtilsAsyncTask;
import com.fensator.mobile.tuportal.repository.database.UsersUtilsItemTable;
import com.velnoza.androidlogger.Logger;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class UsersUtils {

    public static final String TAG = "UsersUtils";
    /**
     * Created by the first getInstance call and kept for the life of the process; it holds the
     * context passed on that first call.
     */
    private static UsersUtils instance;

    private Context context;

    /**
     * Shared by every next* method. A field that a method does not set keeps the value from the
     * last call that did set it.
     */
    private UserAction userAction = new UserAction(0, "", 0, 0, 0, 0, "", "start");

    public void nextCategory(RowContext category) {
        nextCategory(category.getLetter());
    }

    /**
     * Pause, resume and destroy all use the PAUSED mnemonic and differ only by description: "1"
     * for pause, "0" for resume, "2" for destroy. UsersUtilsRestAdapter reads these values to stop
     * and restart page timers, so changing them changes the view-time totals.
     */
    public void nextPause() {

        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.PAUSED.getLetter());
        userAction.setDescription("1");

        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "paused");
    }

    public void nextResume() {

        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.PAUSED.getLetter());
        userAction.setDescription("0");

        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "resumed");
    }

    public void nextDestroy() {

        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.PAUSED.getLetter());
        userAction.setDescription("2");
        // Destroy also clears leaflet and page, so the next rows start with no open page. Pause
        // and resume keep both so viewing can carry on after a resume.
        userAction.setLeafletId(0);
        userAction.setPage(0);

        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "destroyed");
    }


    /**
     * Entering a category resets center, retailer, leaflet and page to 0 and clears the
     * description. Each lower level resets only the levels beneath it: nextCenter keeps the
     * category, and nextRetailer keeps both category and center.
     */
    public void nextCategory(String catId) {
        userAction.setRowContext(catId);
        userAction.setDescription("");
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setShoppingCenterId(0);
        userAction.setRetailerId(0);
        userAction.setLeafletId(0);
        userAction.setPage(0);
        userAction.setDate(getCurrentTime());
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "changed navigation:", catId);
    }

    public void nextSearch(String phrase) {
        // The adapter counts a row as a search only when it has the SEARCH row context and a
        // non-empty phrase; an empty phrase is stored but not reported.
        userAction.setRowContext(RowContext.SEARCH.getLetter());
        userAction.setDescription(phrase);
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setShoppingCenterId(0);
        userAction.setRetailerId(0);
        userAction.setLeafletId(0);
        userAction.setPage(0);
        userAction.setDate(getCurrentTime());
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "search:", phrase);
    }

    public void nextCenter(long shoppingCenterId) {
        userAction.setDescription("");
        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setRetailerId(0);
        userAction.setLeafletId(0);
        userAction.setPage(0);
        userAction.setShoppingCenterId(shoppingCenterId);
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "changed shopping center:", shoppingCenterId);
    }

    public void nextRetailer(long retailerId) {
        userAction.setDescription("");
        userAction.setDate(getCurrentTime());
        userAction.setLeafletId(0);
        userAction.setPage(0);
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setRetailerId(retailerId);
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "changed retailer:", retailerId);
    }

    public void nextLeaflet(long leafletId, long startPage) {
        // A start page of 0 is stored as 1, so opening a leaflet without a start page records page
        // 1, which the adapter counts as a leaflet click.
        if (startPage == 0l) startPage = 1l;
        userAction.setDescription("");
        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setLeafletId(leafletId);
        userAction.setPage(startPage);
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "changed leaflet:", leafletId);
    }

    /**
     * Only the page changes; the leaflet set by the last nextLeaflet stays, so the adapter books
     * the view time under that leaflet.
     */
    public void nextPage(long pageId) {
        userAction.setDescription("");
        userAction.setDate(getCurrentTime());
        userAction.setMnemonic(ActionCodes.NOTHING.getLetter());
        userAction.setPage(pageId);
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "changed page:", pageId);
    }

    /**
     * The id set here stays in userAction and also appears on later rows until another method
     * overwrites it.
     */
    public void nextEventWithLeaflet(long leafletId, ActionCodes action, String description) {
        userAction.setLeafletId(leafletId);
        Logger.debug(TAG, "leafletId:", leafletId, "and");
        nextEvent(action, description);
    }

    public void nextEventWithRetailer(long siecId, ActionCodes action, String description) {
        userAction.setRetailerId(siecId);
        Logger.debug(TAG, "retailerId:", siecId, "and");
        nextEvent(action, description);
    }

    /**
     * Leaves all navigation fields as they are, so the event is tied to the current category,
     * center, retailer, leaflet and page.
     */
    public void nextEvent(ActionCodes action, String description) {
        userAction.setMnemonic(action.getLetter());
        userAction.setDescription(description);
        userAction.setDate(getCurrentTime());
        UsersUtilsItemTable.insertUserUtilRow(context, userAction);
        Logger.debug(TAG, "perform action:", action.letter, description);
    }

    public void clearTable() {
        int deletedRows = UsersUtilsItemTable.clearUsersUtilsTable(context);
        Logger.debug(TAG, "deleted:", deletedRows);
    }

    /**
     * When Utils.eggs(context, 0) returns true, the stored rows are deleted without being sent.
     * Otherwise they are read, grouped by day and, if any day has data, posted as one "json"
     * parameter.
     */
    public void sendUtils() {


        Logger.debug(TAG, "Wysyłam");

        if (Utils.eggs(context, 0)) {
            clearTable();
        } else {

            List<UserAction> actionsList = UsersUtilsItemTable.getUserActions(context);

            // The adapter reads the first row to set up its first day boundary, so an empty list
            // must not reach it.
            if (actionsList.isEmpty()) {
                Logger.debug("Empty");
            } else {
                UsersUtilsRestAdapter result = new UsersUtilsRestAdapter(actionsList);
                String city = LocationHelper.getInstance().getLocationName();
                // A fixed fallback keeps the city field filled when no location name is known.
                if (city == null) city = "brak";
                String id = getId(context);
                String version = getAppVersion(context);
                String out = result.generateOutput(id, city,version);
                if (out.isEmpty()) {
                    Logger.debug("Empty");
                } else {
                    UploadUsersUtilsAsyncTask uploadTask = new UploadUsersUtilsAsyncTask(context);
                    // THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks instead
                    // of waiting behind them on the serial executor.
                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new NameValuePair[]{new BasicNameValuePair("json", out)});
                }
            }
        }
    }

    public void deleteOutdated() {
        // The deadline is one calendar month before now, with the month arithmetic done in the
        // GMT+01 zone.
        Calendar deadline = Calendar.getInstance(TimeZone.getTimeZone("GMT+01"));
        deadline.add(Calendar.MONTH, -1);
        UsersUtilsItemTable.deleteUsersUtilsolderThan(context, deadline);
    }

    /**
     * Returns "no id" when ANDROID_ID is null or empty, so the upload always has a user
     * identifier.
     */
    public static String getId(Context c) {
        String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) androidId = "no id";
        return androidId;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static UsersUtils getInstance(Context context) {
        if (instance == null) {
            instance = new UsersUtils(context);
        }
        return instance;
    }

    private UsersUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns epoch milliseconds; the time zone passed in does not change this value.
     */
    private static long getCurrentTime() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+01")).getTimeInMillis();
    }

    /**
     * return current application version code, or an empty string if it can't be read
     */
    @SuppressWarnings("deprecation")
    private String getAppVersion(Context context) {
        String versionName = "";
        try {

            // versionCode is the integer build number, written as a decimal string such as "42";
            // it is deprecated on newer API levels, hence the suppression.
            versionName
                    = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Letters stored in the row-context field. Some overlap ActionCodes letters such as "U" and
     * "W", but the two sets are stored in different fields and compared only within their own
     * field.
     */
    public enum RowContext {
        FAVORITES("U"),
        SEARCH("W"),
        SHOPPING_CART("K"),
        NEW_LEAFLETS("N"),
        DOWNLOADED("P"),
        WHOLE("C"),
        RETAILERS("S"),
        SHOPPING_CENTERS("G"),
        CARDS("B"),
        FLATS("F");

        private String letter;

        private RowContext(String letter) {
            this.letter = letter;
        }

        public String getLetter() {
            return letter;
        }
    }

    /**
     * Letters stored in the mnemonic field. UsersUtilsRestAdapter matches PAUSED, SHOP_ENTERED,
     * CUT_FRAGMENT, FAVORITE and NOTHING by letter, so changing a letter changes how stored rows
     * are read.
     */
    public enum ActionCodes {

        FAVORITE("U"),
        SHARE("S"),
        CUT_FRAGMENT("W"),
        SAVED("D"),
        ZOOMED("Z"),
        CLOSEST_SHOP("N"),
        NOTHING("0"),
        SHOP_ENTERED("C"),
        PAUSED("P");

        private String letter;

        private ActionCodes(String letter) {
            this.letter = letter;
        }

        public String getLetter() {
            return letter;
        }
    }
}
