/*
 * Reads and writes rows of the network table through the app's ContentResolver, mapping each row
 * to and from a Retailers object with five columns. Each method gets its resolver from the passed
 * Context. A null Context is logged and the method returns a default: null, 0, an empty list or
 * Uri.EMPTY. Exceptions are printed and swallowed, and the method again returns that default.
 * Queries close their cursor in finally, and the Retailers overloads of update and insert pass the
 * object's fields into the field-wise versions, which build the ContentValues.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Retailers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless set of static helpers over the network table; each call issues its own resolver
 * request.
 */
public class NetworkTable {

    /**
     * Shares the provider authority with the leaflet table and differs only in TABLE_NAME and
     * columns, so the two tables are told apart by the path segment of CONTENT_URI.
     */
    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "network";

        String _ID = "_ID";

        String NETWORK_SERV_ID = "serv_id";
        String NETWORK_NAME = "name";
        String NETWORK_ICON_PATH = "icon_path";
        /**
         * Holds the value passed as lastLeafletId, which the Retailers overloads take from
         * getLastLeafletServId.
         */
        String NETWORK_LAST_LEAFLET_ID = "last_leaflet_id";

        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/" + TABLE_NAME);
        String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.fensator.mobile.tuportal.provider.Database." + TABLE_NAME;
        String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.fensator.mobile.tuportal.provider.Database." + TABLE_NAME;
    }

    /**
     * Returns the network row whose _ID equals ID as a Retailers object, or null when nothing
     * matches or the read fails.
     */
    public static Retailers getNetwork(Context context, long ID) {
        Cursor cursor = null;
        Retailers network = null;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = {Long.toString(ID)};
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // The five constructor arguments come in the column order _ID, serv_id, name,
                    // icon_path, last_leaflet_id.
                    network = new Retailers(
                            cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_SERV_ID)),
                            cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_NAME)),
                            cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_ICON_PATH)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_LAST_LEAFLET_ID)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return network;
    }

    /**
     * Looks up by serv_id; with several matching rows, the descending _ID order returns the one
     * with the largest _ID.
     */
    public static Retailers getNetworkByServID(Context context, long servId) {
        Cursor cursor = null;
        Retailers network = null;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData.NETWORK_SERV_ID + " = ?";
                String[] selectionArgs = {Long.toString(servId)};
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    network = new Retailers(
                            cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_SERV_ID)),
                            cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_NAME)),
                            cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_ICON_PATH)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_LAST_LEAFLET_ID)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return network;
    }

    /**
     * Returns the _ID of the matching row rather than a boolean, for example 5 when the newest row
     * with that serv_id has _ID 5; 0 stands for no match, a null context or a failed query.
     */
    public static long isNetworkExist(Context context, long serv_id) {
        Cursor cursor = null;
        long networkID = 0;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData.NETWORK_SERV_ID + " = ?";
                String[] selectionArgs = {Long.toString(serv_id)};
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // Only the _ID column is read, although the null projection fetches every column.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    networkID = cursor.getLong(cursor.getColumnIndex(MetaData._ID));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return networkID;
    }

    /**
     * Returns all network rows in the provider's default order, since no sort order is given;
     * empty when the table has none or the query fails.
     */
    public static List<Retailers> getNetworkList(Context context) {
        Cursor cursor = null;
        ArrayList<Retailers> networkList = new ArrayList<>();

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        networkList.add(new Retailers(
                                cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_SERV_ID)),
                                cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_NAME)),
                                cursor.getString(cursor.getColumnIndex(MetaData.NETWORK_ICON_PATH)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.NETWORK_LAST_LEAFLET_ID))));

                        // Advancing at the end of each pass ends the loop once isAfterLast becomes
                        // true after the last row.
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return networkList;
    }

    /**
     * network must be non-null, because its getters run before the target overload's try and a
     * null would throw to the caller.
     */
    public static int updateNetwork(Context context, Retailers network) {
        return updateNetwork(context, network.getID(), network.getServId(), network.getName(), network.getIconPath(), network.getLastLeafletServId());
    }

    /**
     * Rewrites serv_id, name, icon_path and last_leaflet_id of the row selected by ID and returns
     * the number of rows updated, or 0 for a null context or a thrown update.
     */
    public static int updateNetwork(Context context, long ID, long serv_id, String name, String iconPath, long lastLeafletId) {
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();

                values.put(MetaData.NETWORK_SERV_ID, serv_id);
                values.put(MetaData.NETWORK_NAME, name);
                values.put(MetaData.NETWORK_ICON_PATH, iconPath);
                values.put(MetaData.NETWORK_LAST_LEAFLET_ID, lastLeafletId);

                // ID only selects the row; it is not among the written values.
                String where = MetaData._ID + " = ?";

                String[] selectionArgs = {Long.toString(ID)};

                return resolver.update(MetaData.CONTENT_URI, values, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return 0;
    }

    /**
     * The Retailers' ID is not passed on, so the inserted row gets its _ID from the insert;
     * network must be non-null.
     */
    public static Uri insertNetwork(Context context, Retailers network) {
        return insertNetwork(context, network.getServId(), network.getName(), network.getIconPath(), network.getLastLeafletServId());
    }


    public static Uri insertNetwork(Context context, long serv_id, String name, String iconPath, long lastLeafletId) {

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();

                values.put(MetaData.NETWORK_SERV_ID, serv_id);
                values.put(MetaData.NETWORK_NAME, name);
                values.put(MetaData.NETWORK_ICON_PATH, iconPath);
                values.put(MetaData.NETWORK_LAST_LEAFLET_ID, lastLeafletId);

                // Returns the resolver's URI for the new row; a thrown insert falls through to
                // Uri.EMPTY below.
                return resolver.insert(MetaData.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");


        return Uri.EMPTY;
    }

    /**
     * Deletes by local _ID and returns the number of rows removed, 0 when none matched or the
     * delete failed.
     */
    public static int deleteNetwork(Context context, long ID) {
        int deletedTuples = 0;

        if (context != null) {

            try {
                ContentResolver resolver = context.getContentResolver();

                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = {Long.toString(ID)};

                deletedTuples = resolver.delete(MetaData.CONTENT_URI, selection, selectionArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return deletedTuples;
    }

    /**
     * Deletes every network row by passing no selection and returns the reported count, or 0 for a
     * null context or a thrown delete.
     */
    public static int clearNetworkTable(Context context) {
        if (context != null) {

            try {
                ContentResolver resolver = context.getContentResolver();

                return resolver.delete(MetaData.CONTENT_URI, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return 0;
    }
}
