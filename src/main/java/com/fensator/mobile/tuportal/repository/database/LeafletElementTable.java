/*
 * Reads and writes leaflet element rows through the app's ContentResolver, sending every call to
 * MetaData.CONTENT_URI and naming columns through the MetaData constants at the end of the class.
 * Each public method takes a Context; when it is null, the method logs an error and returns a
 * default. Otherwise it builds the selection, projection or values and hands them to query,
 * update, insert or delete. Read methods map cursor columns into LeafletElement objects or URL
 * strings and close the cursor in finally. The object-taking update and insert overloads unpack
 * the model and delegate to the field-by-field versions, and exceptions are printed rather than
 * thrown, so callers see only default or partial results.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.LeafletElement;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static helpers and keeps no state between calls, so each call opens and closes its
 * own cursor.
 */
public class LeafletElementTable {

    /**
     * <p>Fetch a record from LeafletElementTable.</p>
     *
     * @param context Current application context
     * @param id Index of the Leaflet Element to fetch
     * @return LeafletElement object
     */
    public static LeafletElement getLeafletElement(Context context, long id) {
        // Declared outside the try so finally can close whatever cursor query returned, even when
        // reading a column throws.
        Cursor c = null;
        // Returned as-is, so it stays null when the context is null, no row has this _ID, or the
        // query or a column read throws; callers must check for null.
        LeafletElement object = null;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                // The id travels as a bound argument rather than inside the SQL text: id 42
                // becomes selection "_ID = ?" with args {"42"}.
                final String selection = MetaData._ID + " = ?";
                final String[] selectionArgs = { Long.toString(id) };
                // With descending order, if several rows ever matched, moveToFirst lands on the
                // one with the largest _ID.
                final String sortOrder = MetaData._ID + " DESC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        // Constructor argument order is local id, server id, leaflet id, page id,
                        // name, x, y, link, price, image url; getLeafletElementByServId repeats
                        // this mapping, so the two must change together.
                        object = new LeafletElement(
                                c.getLong(c.getColumnIndex(MetaData._ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_SERV_ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LEAFLET_ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LEAFLET_PAGE_ID)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_NAME)),
                                c.getInt(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_X)),
                                c.getInt(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_Y)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LINK)),
                                c.getDouble(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_PRICE)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_IMAGE_URL)));
                    }
                }
            } catch (Exception e) {
                // The error is only printed; the caller sees a null result.
                e.printStackTrace();
            } finally {
                // Closes only a cursor that was obtained and is still open, so a query that never
                // returned leaves nothing to close.
                if (c != null) {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        } else {
            // Without a context nothing is queried and the method returns null.
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return object;
    }

    public static List<String> getAllSavedImagesUrls(Context context) {
        Cursor c = null;
        // Starts empty and grows by one entry per row; if an exception hits mid-loop, the URLs
        // read so far are still returned.
        List<String> imagesUrls = new LinkedList<>();
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                // Only the image_url column is fetched, and with no selection or sort every row is
                // read in whatever order the provider yields; duplicate URLs stay in the list, one
                // entry per row.
                final String[] projection = {MetaData.LEAFLET_ELEMENT_IMAGE_URL};
                final String selection = null;
                final String[] selectionArgs = null;
                final String sortOrder = null;
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        // Walks from the first row until past the last; the moveToNext at the end
                        // of the body is what advances the cursor.
                        while (!c.isAfterLast()) {
                            String imageUrl = c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_IMAGE_URL));
                            imagesUrls.add(imageUrl);
                            c.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        } else {
            // In this case the list comes back empty.
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return imagesUrls;
    }

    /**
     * <p>Fetch a record from LeafletElementTable.</p>
     *
     * @param context Current application context
     * @param servId Server id of the Leaflet Element to fetch
     * @return LeafletElement object
     */
    public static LeafletElement getLeafletElementByServId(Context context, long servId) {
        // Same lookup as getLeafletElement but keyed on serv_id; if several local rows share a
        // server id, the _ID DESC order picks the one with the largest _ID.
        Cursor c = null;
        LeafletElement object = null;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                final String selection = MetaData.LEAFLET_ELEMENT_SERV_ID + " = ?";
                final String[] selectionArgs = { Long.toString(servId) };
                final String sortOrder = MetaData._ID + " DESC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        // Column-to-argument mapping is identical to getLeafletElement; change
                        // both together.
                        object = new LeafletElement(
                                c.getLong(c.getColumnIndex(MetaData._ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_SERV_ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LEAFLET_ID)),
                                c.getLong(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LEAFLET_PAGE_ID)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_NAME)),
                                c.getInt(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_X)),
                                c.getInt(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_Y)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_LINK)),
                                c.getDouble(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_PRICE)),
                                c.getString(c.getColumnIndex(MetaData.LEAFLET_ELEMENT_IMAGE_URL)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return object;
    }

    /**
     * <p>Update a record in LeafletElementTable.</p>
     *
     * @param context  Current application context
     * @param leafletElement LeafletElement object
     * @return how many rows were updated
     */
    public static int updateLeafletElement(Context context, LeafletElement leafletElement) {
        // getID() selects the row and the other getters become the new column values; a null
        // leafletElement throws here, before the context check and outside any catch.
        return updateLeafletElement(context, leafletElement.getID(),
                leafletElement.getServId(), leafletElement.getLeafletId(), leafletElement.getLeafletPageId(),
                leafletElement.getName(), leafletElement.getX(), leafletElement.getY(),
                leafletElement.getLink(), leafletElement.getPrice(), leafletElement.getImageUrl());
    }

    /**
     * <p>Update a record in LeafletElementTable.</p>
     *
     * @param context  Current application context
     * @param _id      Index of LeafletElement object to update
     * @param servId   Server id of the Leaflet Element
     * @return how many rows were updated
     */
    public static int updateLeafletElement(Context context, long _id, long servId, long leafletId, long pageId, String name,
            int x, int y, String link, double price, String imageUrl) {
        // Stays 0 when the context is null, no row has this _ID, or the update throws, so 0 alone
        // does not tell these apart.
        int rowsUpdated = 0;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                ContentValues values;
                values = new ContentValues();
                // Every column except _ID is overwritten, so a caller changing one field must pass
                // the current values of all the others.
                values.put(MetaData.LEAFLET_ELEMENT_SERV_ID, servId);
                values.put(MetaData.LEAFLET_ELEMENT_LEAFLET_ID, leafletId);
                values.put(MetaData.LEAFLET_ELEMENT_LEAFLET_PAGE_ID, pageId);
                values.put(MetaData.LEAFLET_ELEMENT_NAME, name);
                values.put(MetaData.LEAFLET_ELEMENT_X, x);
                values.put(MetaData.LEAFLET_ELEMENT_Y, y);
                values.put(MetaData.LEAFLET_ELEMENT_LINK, link);
                values.put(MetaData.LEAFLET_ELEMENT_PRICE, price);
                values.put(MetaData.LEAFLET_ELEMENT_IMAGE_URL, imageUrl);
                // The row is chosen by local _ID, not serv_id: _id 7 updates only the row whose
                // _ID is 7.
                final String where = MetaData._ID + " = ?";
                final String[] selectionArgs = { Long.toString(_id) };
                rowsUpdated = cr.update(MetaData.CONTENT_URI, values, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return rowsUpdated;
    }

    /**
     * <p>Insert a new record in LeafletElementTable.</p>
     *
     * @param context Current application context
     *
     * @return uri if operation was done successfully
     */
    public static Uri insertLeafletElement(Context context, LeafletElement leafletElement) {
        // The model's local id is not forwarded and _ID is absent from the values, so the new
        // row's id does not come from the object.
        return insertLeafletElement(context, leafletElement.getServId(), leafletElement.getLeafletId(),
                leafletElement.getLeafletPageId(), leafletElement.getName(), leafletElement.getX(),
                leafletElement.getY(), leafletElement.getLink(), leafletElement.getPrice(),
                leafletElement.getImageUrl());
    }

    /**
     * <p>Insert a new record in LeafletElementTable.</p>
     *
     * @param context Current application context
     *
     * @return uri if operation was done successfully
     */
    public static Uri insertLeafletElement(Context context, long servId, long leafletId, long pageId, String name, int x, int y,
                                    String link, double price, String imageUrl) {
        // Uri.EMPTY, not null, marks the null-context and exception paths; on success it is
        // replaced by what insert returns.
        Uri uri = Uri.EMPTY;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                ContentValues values;
                values = new ContentValues();
                // Nothing checks for an existing serv_id, so inserting the same element twice
                // gives two rows, which getLeafletElementByServId then resolves by the largest
                // _ID.
                values.put(MetaData.LEAFLET_ELEMENT_SERV_ID, servId);
                values.put(MetaData.LEAFLET_ELEMENT_LEAFLET_ID, leafletId);
                values.put(MetaData.LEAFLET_ELEMENT_LEAFLET_PAGE_ID, pageId);
                values.put(MetaData.LEAFLET_ELEMENT_NAME, name);
                values.put(MetaData.LEAFLET_ELEMENT_X, x);
                values.put(MetaData.LEAFLET_ELEMENT_Y, y);
                values.put(MetaData.LEAFLET_ELEMENT_LINK, link);
                values.put(MetaData.LEAFLET_ELEMENT_PRICE, price);
                values.put(MetaData.LEAFLET_ELEMENT_IMAGE_URL, imageUrl);
                uri = cr.insert(MetaData.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return uri;
    }

    /**
     * <p>Delete a record in LeafletElementTable.</p>
     *
     * @param context  Current application context
     * @param _id      Index of LeafletElement object to delete
     *
     * @return how many rows were deleted
     */
    public static int deleteLeafletElement(Context context, long _id) {
        // 0 means either that no row had this _ID or that the delete failed.
        int rowsDeleted = 0;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String where = MetaData._ID + " = ?";
                final String[] selectionArgs = { Long.toString(_id) };
                rowsDeleted = cr.delete(MetaData.CONTENT_URI, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return rowsDeleted;
    }

    /**
     * <p>Clear all data in LeafletElementTable.</p>
     *
     * @param context  Current application context
     * @return how many rows were deleted
     */
    public static int clearLeafletElementTable(Context context) {
        int rowsDeleted = 0;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                // With null where and args, no row filter is sent, so the whole leaflet_element
                // table is targeted.
                rowsDeleted = cr.delete(MetaData.CONTENT_URI, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return rowsDeleted;
    }

    /**
     * Schema constants used by every method above; the column strings must match the table served
     * at CONTENT_URI, or the calls fail into the catch blocks and return defaults.
     */
    public interface MetaData extends DatabaseMetaData {

        /**
         * Single address for every operation in this class; its last path segment matches
         * TABLE_NAME.
         */
        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/leaflet_element");

        /**
         * MIME type for a set of leaflet element rows, in the vnd.android.cursor.dir form.
         */
        String CONTENT_TYPE =
                "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.leaflet_element";

        /**
         * The MIME type of a single leaflet element.
         */
        String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.leaflet_element";

        String TABLE_NAME = "leaflet_element";

        /**
         * Column names; x and y are read back as int, price as double and the ids as long,
         * matching the getters in the read methods.
         */
        String _ID = "_ID";
        String LEAFLET_ELEMENT_SERV_ID = "serv_id";
        String LEAFLET_ELEMENT_LEAFLET_ID = "leaflet_id";
        String LEAFLET_ELEMENT_LEAFLET_PAGE_ID = "leaflet_page_id";
        String LEAFLET_ELEMENT_NAME = "name";
        String LEAFLET_ELEMENT_X = "x";
        String LEAFLET_ELEMENT_Y = "y";
        String LEAFLET_ELEMENT_LINK = "link";
        String LEAFLET_ELEMENT_PRICE = "price";
        String LEAFLET_ELEMENT_IMAGE_URL = "image_url";

    }
}
