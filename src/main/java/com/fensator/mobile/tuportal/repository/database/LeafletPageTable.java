/*
 * Manages leaflet page rows through the ContentResolver at MetaData.CONTENT_URI. It offers a
 * lookup by local id, lists of all pages or of one leaflet's pages in page_order, a page count, a
 * leaflet's first page, and update, insert and delete helpers. Every method checks the Context
 * first, logging and returning a default (null, an empty list, 0 or Uri.EMPTY) when it is missing.
 * Queries turn each cursor row into a LeafletPage through one shared eight-column sequence and
 * close the cursor in finally. Exceptions are caught and printed, so callers only ever see default
 * or partial results, and the object overloads of update and insert unpack a LeafletPage and
 * delegate to the field-level versions.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.LeafletPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no instance state; each static call is self-contained and opens its own cursor.
 */
public class LeafletPageTable {

    /**
     * <p>Fetch a record from LeafletPageTable.</p>
     *
     * @param context Current application context
     * @param id Index of the Leaflet Page to fetch
     * @return LeafletPage object
     */
    public static LeafletPage getLeafletPage(Context context, long id) {
        Cursor c = null;
        // Null unless a row with this _ID is found and read without error.
        LeafletPage object = null;

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                final String selection = MetaData._ID + " = ?";
                final String[] selectionArgs = { Long.toString(id) };
                // Descending _ID order makes the largest _ID win should several rows ever match.
                final String sortOrder = MetaData._ID + " DESC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        // Argument order is local id, server id, leaflet id, image url, width,
                        // height, page order, url; the three list methods below repeat this
                        // mapping, so all four must change together.
                        object =
                                new LeafletPage(
                                        c.getLong(c.getColumnIndex(MetaData._ID)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_SERV_ID)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_LEAFLET_ID)),
                                        c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_IMAGE_URL)),
                                        c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_WIDTH)),
                                        c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_HEIGHT)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_ORDER)),
                                        c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_URL)));
                    }
                }
            } catch (Exception e) {
                // The failure is only printed; the method then returns null.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both the success and the failure path.
                if (c != null) {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }
            }
        } else {
            // Without a context nothing is queried and null is returned.
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return object;
    }

    /**
     * <p>Fetch a list of LeafletPage objects from LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @return a list of LeafletPage object list from LeafletPageTable
     */
    public static List<LeafletPage> getLeafletPageList(Context context) {
        Cursor c = null;
        // Returned even on failure; rows read before an exception remain in it.
        ArrayList<LeafletPage> itemList = new ArrayList<>();

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                // No projection, filter or sort: every column of every page of every leaflet comes
                // back, in whatever order the provider yields.
                final String[] projection = null;
                final String selection = null;
                final String[] selectionArgs = null;
                final String sortOrder = null;
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        // Loops until past the last row; the moveToNext at the end of the body is
                        // what advances the cursor.
                        while (!c.isAfterLast()) {
                            itemList.add(
                                    new LeafletPage(
                                            c.getLong(c.getColumnIndex(MetaData._ID)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_SERV_ID)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_LEAFLET_ID)),
                                            c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_IMAGE_URL)),
                                            c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_WIDTH)),
                                            c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_HEIGHT)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_ORDER)),
                                            c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_URL))));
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
            // An empty list is returned in this case.
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }

        return itemList;
    }

    /**
     * <p>Fetch a list of LeafletPage objects from LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param servLeafletId Leaflet id of the pages to fetch
     * @return a list of LeafletPage object list from LeafletPageTable
     */
    public static List<LeafletPage> getLeafletPageList(Context context, long servLeafletId) {
        Cursor c = null;
        // Empty when the leaflet has no pages, the context is null or the query fails; partial if
        // a read fails mid-loop.
        ArrayList<LeafletPage> itemList = new ArrayList<>();

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                // The argument is matched against the leaflet_id column: 15 selects only rows
                // whose leaflet_id is 15.
                final String selection = MetaData.LEAFLET_PAGE_LEAFLET_ID + " = ?";
                final String[] selectionArgs = { Long.toString(servLeafletId) };
                // Ascending page_order means stored orders 3, 1, 2 come back as 1, 2, 3; rows with
                // equal page_order keep whatever order the provider gives.
                final String sortOrder = MetaData.LEAFLET_PAGE_ORDER + " ASC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            itemList.add(
                                    new LeafletPage(
                                            c.getLong(c.getColumnIndex(MetaData._ID)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_SERV_ID)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_LEAFLET_ID)),
                                            c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_IMAGE_URL)),
                                            c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_WIDTH)),
                                            c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_HEIGHT)),
                                            c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_ORDER)),
                                            c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_URL))));
                            // Advancing here moves to the next page in page_order.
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
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }

        return itemList;
    }

    /**
     * <p>Count the LeafletPage records of a leaflet in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param servLeafletId Leaflet id of the pages to count
     * @return number of pages of the leaflet
     */
    public static int getLeafletPageCount(Context context, long servLeafletId) {
        Cursor c = null;
        // 0 on a null context or a failure, which looks the same as a leaflet with no pages.
        int count = 0;

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                final String selection = MetaData.LEAFLET_PAGE_LEAFLET_ID + " = ?";
                // Same filter as the per-leaflet list, so the count equals that list's size; the
                // sort order has no effect on the number.
                final String[] selectionArgs = { Long.toString(servLeafletId) };
                final String sortOrder = MetaData.LEAFLET_PAGE_ORDER + " ASC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                // getCount is read before finally closes the cursor, so the value stays valid
                // after the close.
                count = c.getCount();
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

        return count;
    }

    /**
     * <p>Fetch a LeafletPage object from LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param servLeafletId Server id of the leaflet whose first page to fetch
     * @return a list holding at most the first matching LeafletPage
     */
    public static List<LeafletPage> getLeafletFirstPageList(Context context, long servLeafletId) {
        Cursor c = null;
        // Holds at most one page, the one with the lowest page_order for this leaflet, or nothing.
        ArrayList<LeafletPage> itemList = new ArrayList<>();

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                final String[] projection = null;
                final String selection = MetaData.LEAFLET_PAGE_LEAFLET_ID + " = ?";
                final String[] selectionArgs = { Long.toString(servLeafletId) };
                final String sortOrder = MetaData.LEAFLET_PAGE_ORDER + " ASC";
                c = cr.query(MetaData.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                // With page_order ascending, moveToFirst lands on the lowest order: stored orders
                // 2, 5, 9 yield the page with order 2.
                if (0 < c.getCount()) {
                    if (c.moveToFirst()) {
                        itemList.add(
                                new LeafletPage(
                                        c.getLong(c.getColumnIndex(MetaData._ID)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_SERV_ID)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_LEAFLET_ID)),
                                        c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_IMAGE_URL)),
                                        c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_WIDTH)),
                                        c.getInt(c.getColumnIndex(MetaData.LEAFLET_PAGE_HEIGHT)),
                                        c.getLong(c.getColumnIndex(MetaData.LEAFLET_PAGE_ORDER)),
                                        c.getString(c.getColumnIndex(MetaData.LEAFLET_PAGE_URL))));
                        c.moveToNext();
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

        return itemList;
    }

    /**
     * <p>Update a record in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param leafletPage LeafletPage object
     * @return how many rows were updated
     */
    public static int updateLeafletPage(Context context, LeafletPage leafletPage) {
        // getID() selects the row and the rest overwrite its columns; a null leafletPage throws
        // here, outside any catch.
        return updateLeafletPage(context, leafletPage.getID(), leafletPage.getServId(),
                leafletPage.getLeafletId(), leafletPage.getImageUrl(), leafletPage.getWidth(),
                leafletPage.getHeight(), leafletPage.getPageOrder(), leafletPage.getUrl());
    }

    /**
     * <p>Update a record in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param _id      Index of LeafletPage object to update
     * @param servId   Server id of the Leaflet Page
     * @return how many rows were updated
     */
    public static int updateLeafletPage(Context context, long _id, long servId, long leafletId, String imageUrl,
            int width, int height, long pageOrder, String url) {
        // 0 when the context is null, no row has this _ID, or the update throws.
        int rowsUpdated = 0;

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                ContentValues values;
                values = new ContentValues();
                // All seven data columns are written, so each argument replaces the stored value,
                // whether or not it changed.
                values.put(MetaData.LEAFLET_PAGE_SERV_ID, servId);
                values.put(MetaData.LEAFLET_PAGE_LEAFLET_ID, leafletId);
                values.put(MetaData.LEAFLET_PAGE_IMAGE_URL, imageUrl);
                values.put(MetaData.LEAFLET_PAGE_WIDTH, width);
                values.put(MetaData.LEAFLET_PAGE_HEIGHT, height);
                values.put(MetaData.LEAFLET_PAGE_ORDER, pageOrder);
                values.put(MetaData.LEAFLET_PAGE_URL, url);
                // The row is chosen by local _ID only; serv_id and leaflet_id are values to store,
                // not filters.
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
     * <p>Insert a new record in LeafletPageTable.</p>
     *
     * @param context Current application context
     *
     * @return uri if operation was done successfully
     */
    public static Uri insertLeafletPage(Context context, LeafletPage leafletPage) {
        // No _ID is forwarded, so the new row's id does not come from the object.
        return insertLeafletPage(context, leafletPage.getServId(), leafletPage.getLeafletId(),
                leafletPage.getImageUrl(), leafletPage.getWidth(), leafletPage.getHeight(),
                leafletPage.getPageOrder(), leafletPage.getUrl());
    }

    /**
     * <p>Insert a new record in LeafletPageTable.</p>
     *
     * @param context Current application context
     *
     * @return uri if operation was done successfully
     */
    public static Uri insertLeafletPage(Context context, long servId, long leafletId, String imageUrl,
            int width, int height, long pageOrder, String url) {
        // Uri.EMPTY marks a null context or an exception; otherwise it holds what insert returned.
        Uri uri = Uri.EMPTY;

        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                ContentValues values;
                values = new ContentValues();
                // Nothing checks for an existing page with the same serv_id or the same leaflet
                // and order, so repeated inserts add duplicate rows that the list methods all
                // return and the count includes.
                values.put(MetaData.LEAFLET_PAGE_SERV_ID, servId);
                values.put(MetaData.LEAFLET_PAGE_LEAFLET_ID, leafletId);
                values.put(MetaData.LEAFLET_PAGE_IMAGE_URL, imageUrl);
                values.put(MetaData.LEAFLET_PAGE_WIDTH, width);
                values.put(MetaData.LEAFLET_PAGE_HEIGHT, height);
                values.put(MetaData.LEAFLET_PAGE_ORDER, pageOrder);
                values.put(MetaData.LEAFLET_PAGE_URL, url);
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
     * <p>Delete a record in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param _id      Index of LeafletPage object to delete
     *
     * @return how many rows were deleted
     */
    public static int deleteLeafletPage(Context context, long _id) {
        // 0 covers both a missing row and a failed delete.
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
     * <p>Delete all pages of a leaflet in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @param leafletServId Leaflet id of the pages to delete
     *
     * @return how many rows were deleted
     */
    public static int deleteLeafletPages(Context context, long leafletServId) {
        // Number of pages removed; 0 when the leaflet had none or the call failed.
        int rowsDeleted = 0;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                // Matches on leaflet_id, so every page of that leaflet goes at once: a leaflet
                // with 4 pages returns 4 on success.
                final String where = MetaData.LEAFLET_PAGE_LEAFLET_ID + " = ?";
                final String[] selectionArgs = { Long.toString(leafletServId) };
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
     * <p>Clear all data in LeafletPageTable.</p>
     *
     * @param context  Current application context
     * @return how many rows were deleted
     */
    public static int clearLeafletPageTable(Context context) {
        int rowsDeleted = 0;
        if (context != null) {
            try {
                final ContentResolver cr = context.getContentResolver();
                // With null where and args, no row filter is sent, so the pages of every leaflet
                // are targeted.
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
     * Schema constants for every method above; the column strings must match the table served at
     * CONTENT_URI.
     */
    public interface MetaData extends DatabaseMetaData {

        /**
         * Same authority as the leaflet element URI; only the last path segment, matching
         * TABLE_NAME, differs.
         */
        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/leaflet_page");

        /**
         * MIME type for a set of leaflet page rows, in the vnd.android.cursor.dir form.
         */
        String CONTENT_TYPE =
                "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.leaflet_page";

        /**
         * The MIME type of a single leaflet page.
         */
        String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.leaflet_page";

        String TABLE_NAME = "leaflet_page";

        /**
         * Column names; width and height are read as int, page_order as long, and page_order is
         * the sort key for the per-leaflet queries.
         */
        String _ID = "_ID";
        String LEAFLET_PAGE_SERV_ID = "serv_id";
        String LEAFLET_PAGE_LEAFLET_ID = "leaflet_id";
        String LEAFLET_PAGE_IMAGE_URL = "image_url";
        String LEAFLET_PAGE_WIDTH = "width";
        String LEAFLET_PAGE_HEIGHT = "height";
        String LEAFLET_PAGE_ORDER = "page_order";
        String LEAFLET_PAGE_URL = "url";
    }
}
