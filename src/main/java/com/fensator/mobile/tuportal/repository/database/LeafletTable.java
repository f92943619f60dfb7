/*
 * Reads and writes leaflet rows through the app's ContentResolver at MetaData.CONTENT_URI, turning
 * cursor rows into Leaflet objects and Leaflet fields into ContentValues. Every method takes a
 * Context only to reach the resolver. A null Context is logged, and the method returns a default:
 * null, an empty list, false, 0 or Uri.EMPTY. The same default comes back when the query or write
 * throws, because each exception is printed and swallowed. Read methods close their cursor in
 * finally, and the Leaflet-taking update and insert overloads unpack the object into the
 * field-wise overloads that build the ContentValues.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.Leaflet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stateless holder of static methods; nothing is cached between calls, so each call costs one
 * round trip to the resolver.
 */
public class LeafletTable {

    /**
     * Column names and URIs shared by this class and the content provider; the strings must match
     * the provider's table, or getColumnIndex finds no column and the read fails inside the try.
     */
    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "leaflet";

        /**
         * The primary key column is literally named "_ID" here, and lookups, updates and deletes
         * by ID all select on it.
         */
        String _ID = "_ID";
        String LEAFLET_NETWORK_ID = "network_id";
        String LEAFLET_SERV_ID = "serv_id";
        String LEAFLET_NAME = "name";
        String LEAFLET_DESCRIPTION = "description";
        String LEAFLET_PAGES = "pages";
        String LEAFLET_THUMBNAIL_URL = "thumbnail_url";
        String LEAFLET_START_DATE = "start_date";
        String LEAFLET_EXPIRATION_DATE = "expiration_date";

        String LEAFLET_PROMOTED = "promoted";
        String LEAFLET_PROMOTED_POSITION = "promoted_position";
        String LEAFLET_STATUS = "status";
        String LEAFLET_URL = "url";

        /**
         * Every query, update, insert and delete in this class targets this single table URI and
         * narrows rows with a selection string rather than by appending an ID to the path.
         */
        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/" + TABLE_NAME);
        /**
         * MIME types follow the Android cursor convention: the dir base type marks a set of rows
         * and the item base type a single row, each suffixed with the provider authority plus the
         * table name.
         */
        String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.fensator.mobile.tuportal.provider.Database." + TABLE_NAME;
        String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.fensator.mobile.tuportal.provider.Database." + TABLE_NAME;
    }

    /**
     * Returns the leaflet whose _ID equals ID, or null when no row matches, the context is null,
     * or the query throws.
     */
    public static Leaflet getLeaflet(Context context, long ID) {
        Cursor cursor = null;
        Leaflet leaflet = null;

        // With a null context nothing is queried, and leaflet stays null for the return.
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = {Long.toString(ID)};
                // Ordering by _ID descending means that if more than one row matched, moveToFirst
                // would land on the one with the largest _ID.
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // leaflet stays null when nothing matched, because moveToFirst returns false on an
                // empty cursor.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Column values are passed in the constructor's positional order. promoted is
                    // stored as an integer, and any value above zero reads back as true, for
                    // example 1 gives true and 0 gives false.
                    leaflet = new Leaflet(
                            cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_NETWORK_ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_SERV_ID)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_NAME)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_DESCRIPTION)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PAGES)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_THUMBNAIL_URL)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_START_DATE)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_EXPIRATION_DATE)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED)) > 0,
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED_POSITION)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_STATUS)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_URL)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after an exception during mapping,
                // so it never outlives the call.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return leaflet;
    }

    /**
     * Builds one file name per stored leaflet from its serv_id, for example a serv_id of 42 yields
     * "42_miniatura.jpg"; returns an empty list when the table is empty or the query fails.
     */
    public static List<String> getAllSavedImagesUrls(Context context) {
        Cursor cursor = null;
        List<String> leafletList = new LinkedList<>();

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                // Only serv_id is fetched because it is the single column the loop reads.
                String[] projection = {MetaData.LEAFLET_SERV_ID};
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // The loop walks from the first row until isAfterLast, advancing with moveToNext
                // at the end of each pass; three rows give three names in the provider's order,
                // since no sort order is set.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // getString on the numeric serv_id column yields its text form, which is
                        // concatenated with the fixed suffix.
                        leafletList.add(cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_SERV_ID)) + "_miniatura.jpg");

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


        return leafletList;
    }

    /**
     * Looks up by the serv_id column instead of the local _ID; returns null when no row has that
     * serv_id.
     */
    public static Leaflet getLeafletByServId(Context context, long servId) {
        Cursor cursor = null;
        Leaflet leaflet = null;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData.LEAFLET_SERV_ID + " = ?";
                String[] selectionArgs = {Long.toString(servId)};
                // If several local rows share a serv_id, the descending _ID order picks the
                // newest. For example, rows with _ID 3 and 7 both holding serv_id 100 return the
                // one with _ID 7.
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    leaflet = new Leaflet(
                            cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_NETWORK_ID)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_SERV_ID)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_NAME)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_DESCRIPTION)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PAGES)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_THUMBNAIL_URL)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_START_DATE)),
                            cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_EXPIRATION_DATE)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED)) > 0,
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED_POSITION)),
                            cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_STATUS)),
                            cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_URL)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return leaflet;
    }

    /**
     * True only when a row has both the leaflet's serv_id and the given status; the leaflet's own
     * _ID and other fields are ignored.
     */
    public static boolean isLeafletExist(Context context, Leaflet leaflet, int status) {
        Cursor cursor = null;
        boolean isLeafletExist = false;

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = MetaData.LEAFLET_SERV_ID + " = ? AND " + MetaData.LEAFLET_STATUS + " = ? ";
                // leaflet is read inside the try, so a null leaflet throws there, is caught, and
                // the method answers false.
                String[] selectionArgs = {Long.toString(leaflet.getServId()), Integer.toString(status)};
                String sortOrder = MetaData._ID + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // Only the row count matters here; no row is read, so the cursor is never
                // positioned.
                if (cursor.getCount() > 0) {
                    isLeafletExist = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return isLeafletExist;
    }

    /**
     * Returns every leaflet row mapped to a Leaflet, latest expiration first; empty list when
     * there are none.
     */
    public static List<Leaflet> getLeafletList(Context context) {
        Cursor cursor = null;
        ArrayList<Leaflet> leafletList = new ArrayList<>();

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                // expiration_date is read as a long, so descending order puts the largest stored
                // value, the latest expiry, at index 0.
                String sortOrder = MetaData.LEAFLET_EXPIRATION_DATE + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // A failure while mapping any row is caught after the earlier rows were added, so
                // the list can come back partly filled.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        leafletList.add(new Leaflet(
                                cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_NETWORK_ID)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_SERV_ID)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_NAME)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_DESCRIPTION)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PAGES)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_THUMBNAIL_URL)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_START_DATE)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_EXPIRATION_DATE)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED)) > 0,
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED_POSITION)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_STATUS)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_URL))));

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

        return leafletList;
    }

    /**
     * Same mapping and ordering as the unfiltered list, restricted to rows whose status column
     * equals status.
     */
    public static List<Leaflet> getLeafletList(Context context, int status) {
        Cursor cursor = null;
        ArrayList<Leaflet> leafletList = new ArrayList<>();

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String[] projection = null;
                // status is bound through a placeholder as its decimal string, for example status
                // 2 binds "2".
                String selection = MetaData.LEAFLET_STATUS + " = ? ";
                String[] selectionArgs = {Integer.toString(status)};
                String sortOrder = MetaData.LEAFLET_EXPIRATION_DATE + " DESC";

                cursor = resolver.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        leafletList.add(new Leaflet(
                                cursor.getLong(cursor.getColumnIndex(MetaData._ID)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_NETWORK_ID)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_SERV_ID)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_NAME)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_DESCRIPTION)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PAGES)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_THUMBNAIL_URL)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_START_DATE)),
                                cursor.getLong(cursor.getColumnIndex(MetaData.LEAFLET_EXPIRATION_DATE)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED)) > 0,
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_PROMOTED_POSITION)),
                                cursor.getInt(cursor.getColumnIndex(MetaData.LEAFLET_STATUS)),
                                cursor.getString(cursor.getColumnIndex(MetaData.LEAFLET_URL))));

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

        return leafletList;
    }

    /**
     * Writes every field of leaflet onto the row with leaflet's ID. leaflet must be non-null,
     * because it is dereferenced before any exception handling and a null would throw to the
     * caller.
     */
    public static int updateLeaflet(Context context, Leaflet leaflet) {
        return updateLeaflet(
                context,
                leaflet.getID(),
                leaflet.getNetworkId(),
                leaflet.getServId(),
                leaflet.getName(),
                leaflet.getDescription(),
                leaflet.getPages(),
                leaflet.getThumbnailUrl(),
                leaflet.getStartDate(),
                leaflet.getExpirationDate(),
                leaflet.isPromoted(),
                leaflet.getPromotedPosition(),
                leaflet.getStatus(),
                leaflet.getUrl());
    }

    /**
     * Overwrites all data columns of the row whose _ID equals ID and returns the resolver's count
     * of updated rows; 0 also means a null context or a thrown exception.
     */
    public static int updateLeaflet(Context context, long ID, long networkId, long servId, String name, String description, int pages, String thumbnailUrl, long startDate, long expirationDate, boolean promoted, int promotedPosition, int status, String url) {
        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();

                values.put(MetaData.LEAFLET_NETWORK_ID, networkId);
                values.put(MetaData.LEAFLET_SERV_ID, servId);
                values.put(MetaData.LEAFLET_NAME, name);
                values.put(MetaData.LEAFLET_DESCRIPTION, description);
                values.put(MetaData.LEAFLET_PAGES, pages);
                values.put(MetaData.LEAFLET_THUMBNAIL_URL, thumbnailUrl);
                values.put(MetaData.LEAFLET_START_DATE, startDate);
                values.put(MetaData.LEAFLET_EXPIRATION_DATE, expirationDate);
                // The boolean is stored as 1 or 0, matching the "> 0" test used when rows are read
                // back.
                values.put(MetaData.LEAFLET_PROMOTED, promoted ? 1 : 0);
                values.put(MetaData.LEAFLET_PROMOTED_POSITION, promotedPosition);
                values.put(MetaData.LEAFLET_STATUS, status);
                values.put(MetaData.LEAFLET_URL, url);

                // _ID is used only to pick the row and is not placed in values, so the row keeps
                // its key.
                String where = MetaData._ID + " = ?";

                String[] selectionArgs = {Long.toString(ID)};

                return resolver.update(MetaData.CONTENT_URI, values, where, selectionArgs);
            } catch (Exception e) {
                // On failure, control leaves the catch and reaches the final return 0, the same
                // value as for no matching row.
                e.printStackTrace();
            } finally {
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return 0;
    }

    /**
     * leaflet must be non-null, since it is dereferenced outside any try. Its ID is not passed on,
     * so the new row gets its _ID from the insert.
     */
    public static Uri insertLeaflet(Context context, Leaflet leaflet) {
        return insertLeaflet(
                context,
                leaflet.getNetworkId(),
                leaflet.getServId(),
                leaflet.getName(),
                leaflet.getDescription(),
                leaflet.getPages(),
                leaflet.getThumbnailUrl(),
                leaflet.getStartDate(),
                leaflet.getExpirationDate(),
                leaflet.isPromoted(),
                leaflet.getPromotedPosition(),
                leaflet.getStatus(),
                leaflet.getStartPage(),
                leaflet.getUrl());
    }


    /**
     * Inserts a new row from the given fields and returns the resolver's result URI; no _ID is put
     * in values, so the key is left to the insert.
     */
    public static Uri insertLeaflet(Context context, long networkId, long servId, String name, String description, int pages, String thumbnailUrl, long startDate, long expirationDate, boolean promoted, int promotedPosition, int status, int startPage, String url) {

        if (context != null) {
            try {
                ContentResolver resolver = context.getContentResolver();

                ContentValues values = new ContentValues();

                values.put(MetaData.LEAFLET_NETWORK_ID, networkId);
                values.put(MetaData.LEAFLET_SERV_ID, servId);
                values.put(MetaData.LEAFLET_NAME, name);
                values.put(MetaData.LEAFLET_DESCRIPTION, description);
                values.put(MetaData.LEAFLET_PAGES, pages);
                values.put(MetaData.LEAFLET_THUMBNAIL_URL, thumbnailUrl);
                values.put(MetaData.LEAFLET_START_DATE, startDate);
                values.put(MetaData.LEAFLET_EXPIRATION_DATE, expirationDate);
                values.put(MetaData.LEAFLET_PROMOTED, promoted ? 1 : 0);
                values.put(MetaData.LEAFLET_PROMOTED_POSITION, promotedPosition);
                values.put(MetaData.LEAFLET_STATUS, status);
                // url is the last column written; columns not put here are left to the table's
                // defaults.
                values.put(MetaData.LEAFLET_URL, url);

                // The URI from the resolver is returned as is, so a caller sees whatever the
                // provider produced for the new row.
                return resolver.insert(MetaData.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");


        // Uri.EMPTY rather than null marks a null context or a thrown insert, so callers can
        // compare against it without a null check.
        return Uri.EMPTY;
    }

    /**
     * Deletes the row whose _ID equals ID and returns the number of rows removed; 0 when none
     * matched, the context is null, or the delete threw.
     */
    public static int deleteLeaflet(Context context, long ID) {
        int deletedTuples = 0;

        if (context != null) {

            try {
                ContentResolver resolver = context.getContentResolver();

                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = {Long.toString(ID)};

                // deletedTuples keeps its initial 0 if delete throws, because the assignment never
                // happens.
                deletedTuples = resolver.delete(MetaData.CONTENT_URI, selection, selectionArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return deletedTuples;
    }

    /**
     * Removes every leaflet row and returns the count the resolver reports.
     */
    public static int clearLeafletTable(Context context) {
        if (context != null) {

            try {
                ContentResolver resolver = context.getContentResolver();

                // Passing null selection and arguments applies no row filter, so the delete covers
                // the whole table URI.
                return resolver.delete(MetaData.CONTENT_URI, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        // Reached only for a null context or a thrown delete.
        return 0;
    }
}
