/*
 * Reads and writes user action records in a content-provider table through the app's
 * ContentResolver, using the column names and URI in MetaData. getUserActions turns every row,
 * oldest date first, into UserAction objects; insertUserUtilRow writes one UserAction as a row;
 * deleteUsersUtilsolderThan removes rows whose date is below a cutoff; clearUsersUtilsTable
 * removes every row. Each method logs a null context, prints any exception it catches, and returns
 * an empty list, Uri.EMPTY or 0 instead of throwing. The methods share no state, so they can be
 * called in any order.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.UserAction;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class UsersUtilsItemTable {
    /**
     * The same column constants serve as ContentValues keys on insert and as cursor lookups on
     * read, so renaming one changes both paths at once.
     */
    public interface MetaData extends DatabaseMetaData {
        public static final String TABLE_NAME = "users_utils";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.users_utils";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.users_utils";

        /**
         * Every method in this class queries, inserts into or deletes from this one URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/users_utils");

        public static final String USERS_UTILS_ID = "_id";
        public static final String USERS_UTILS_CONTEXT = "context";
        public static final String USERS_UTILS_CENTRUM = "centrum_id";
        public static final String USERS_UTILS_RETAILER = "retailer_id";
        public static final String USERS_UTILS_LEAFLET = "leaflet_id";
        public static final String USERS_UTILS_DATE = "date";
        public static final String USERS_UTILS_MNEMONIC = "mnemonic";
        public static final String USERS_UTILS_DESC = "desc";
        public static final String USERS_UTILS_PAGE = "page";
    }

    /**
     * Returns a new LinkedList each call, which is empty when the context is null, the table has
     * no rows or the query throws.
     */
    static public List<UserAction> getUserActions(Context context) {
        Cursor cursor = null;
        List<UserAction> rowsList = new LinkedList<>();
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // A null projection returns all columns, which the loop below needs because it
                // reads eight of them by name, and a null selection matches every row.
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = MetaData.USERS_UTILS_DATE + " ASC";

                cursor = resolver.query(MetaData.CONTENT_URI,
                        projection, selection, selectionArgs, sortOrder);

                // The count check skips an empty cursor, and the loop then reads rows until
                // isAfterLast so that each row is added once.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Values are passed in the order date, context, centrum, retailer,
                        // leaflet, page, mnemonic, desc, so page comes before mnemonic here even
                        // though MetaData declares it last.
                        rowsList.add(new UserAction(cursor.getLong(cursor.getColumnIndex(MetaData.USERS_UTILS_DATE)),
                                cursor.getString(cursor.getColumnIndex(MetaData.USERS_UTILS_CONTEXT)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.USERS_UTILS_CENTRUM)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.USERS_UTILS_RETAILER)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.USERS_UTILS_LEAFLET)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.USERS_UTILS_PAGE)),
                                cursor.getString(cursor.getColumnIndex(MetaData.USERS_UTILS_MNEMONIC)),
                                cursor.getString(cursor.getColumnIndex(MetaData.USERS_UTILS_DESC))
                        ));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // An exception partway through the loop keeps the rows already added, so the
                // caller can get a partial list.
                e.printStackTrace();
            }
            finally {
                // The cursor is closed in finally, so it is released whether the loop finished or
                // threw.
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }

        return rowsList;
    }

    /**
     * Returns the row URI from resolver.insert, or Uri.EMPTY when the context is null or the
     * insert throws, including when userAction is null.
     */
    static public Uri insertUserUtilRow(Context context, UserAction userAction) {
        Uri resultUri = Uri.EMPTY;
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValue = new ContentValues();
                contentValue.put(MetaData.USERS_UTILS_DATE, userAction.getDate());
                contentValue.put(MetaData.USERS_UTILS_CONTEXT, userAction.getRowContext());
                contentValue.put(MetaData.USERS_UTILS_CENTRUM, userAction.getCenterId());
                contentValue.put(MetaData.USERS_UTILS_RETAILER, userAction.getRetailerId());
                contentValue.put(MetaData.USERS_UTILS_LEAFLET, userAction.getLeafletId());
                contentValue.put(MetaData.USERS_UTILS_PAGE, userAction.getPage());
                contentValue.put(MetaData.USERS_UTILS_MNEMONIC, userAction.getMnemonic());
                contentValue.put(MetaData.USERS_UTILS_DESC, userAction.getDescription());

                resultUri = resolver.insert(MetaData.CONTENT_URI, contentValue);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }

        return resultUri;
    }

    public static int deleteUsersUtilsolderThan(Context context, Calendar deadLine) {
        // The cutoff is converted from milliseconds to whole seconds, for example 90,500 ms
        // becomes 90, so the comparison expects stored date values in seconds; deadLine is read
        // before the try, so a null deadLine throws to the caller.
        long time = deadLine.getTimeInMillis() / 1000;
        int numOfDeletedRows = 0;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // The comparison is strictly less-than, so a row dated exactly at the cutoff is
                // kept; the value is bound through the placeholder as a string.
                String where = MetaData.USERS_UTILS_DATE + " < ?";
                String[] whereArgs = new String[] { Long.toString(time) };

                numOfDeletedRows = resolver.delete(MetaData.CONTENT_URI, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numOfDeletedRows;
    }

    static public int clearUsersUtilsTable(Context context) {
        int numOfDeletedRows = 0;
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // Null where clause and arguments match every row, and the resolver's count of
                // deleted rows is returned.
                numOfDeletedRows = resolver.delete(MetaData.CONTENT_URI, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numOfDeletedRows;
    }
}
