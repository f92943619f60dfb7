/*
 * Wraps reads and writes of the pages_to_download table, which is reached through a content
 * provider at CONTENT_URI rather than through a direct database handle. Each static method takes a
 * Context, gets its ContentResolver and builds the selection, values or projection itself, so no
 * state is shared between calls. Reads turn cursor rows into PagesToDownload objects from the _ID,
 * leaflet id and page URL columns. The overloads that take a model only unpack its fields and
 * delegate to the overloads that take fields. A null Context is logged and the method returns its
 * default: null, an empty list, 0 or Uri.EMPTY.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.PagesToDownload;

import java.util.ArrayList;
import java.util.List;

import static com.fensator.mobile.tuportal.repository.database.PagesToDownloadTable.MetaData.*;

public class PagesToDownloadTable {

    /**
     * Finds one row by its _ID. Returns null when the context is null, when no row matches, or
     * when the query or a column read throws, because the exception is only printed.
     */
    public static PagesToDownload getPagesToDownload(Context context, int id) {

        PagesToDownload result = null;

        if (context != null) {
            Cursor c = null;
            try {
                ContentResolver cResolver = context.getContentResolver();

                // A null projection returns all columns, and the constructor below needs three of
                // them.
                String[] projection = null;
                String selection = _ID + " = ?";
                String[] selectionArgs = {Integer.toString(id)};
                // Only the first row is read, so with this descending sort the highest _ID wins if
                // more than one row ever matched.
                String sortOrder = _ID + " DESC";


                c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // The cursor starts before the first row, so moveToFirst must succeed before any
                // column is read. The count check keeps an empty result from reaching the reads.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    result = new PagesToDownload(
                            c.getLong(c.getColumnIndex(_ID)),
                            c.getLong(c.getColumnIndex(PAGES_TO_DOWNLOAD_LEAFLET_ID)),
                            c.getString(c.getColumnIndex(PAGES_TO_DOWNLOAD_PAGE_URL)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally frees the cursor even when building the object throws part
                // way.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return result;
    }


    /**
     * Returns every row in whatever order the provider gives, since no sort is passed. The list is
     * never null: a null context, an empty table or an error all give an empty list. If an error
     * happens mid-walk, the rows read so far are kept.
     */
    public static List<PagesToDownload> getPagesToDownloadList(Context context) {
        List<PagesToDownload> result = new ArrayList<>();

        if (context != null) {
            Cursor c = null;
            try {
                ContentResolver cResolver = context.getContentResolver();

                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;

                c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (c.getCount() > 0 && c.moveToFirst()) {

                    // moveToNext at the end of the body is the only thing that advances the
                    // cursor, so the loop would never end without it.
                    while (!c.isAfterLast()) {

                        result.add(new PagesToDownload(
                                c.getLong(c.getColumnIndex(_ID)),
                                c.getLong(c.getColumnIndex(PAGES_TO_DOWNLOAD_LEAFLET_ID)),
                                c.getString(c.getColumnIndex(PAGES_TO_DOWNLOAD_PAGE_URL))));

                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");

        return result;
    }


    /**
     * The model is dereferenced outside any try, so a null pagesToDownload throws to the caller
     * instead of returning 0.
     */
    public static int updatePagesToDownload(Context context, PagesToDownload pagesToDownload) {
        return updatePagesToDownload(context, pagesToDownload.getID(), pagesToDownload.getLeafletId(), pagesToDownload.getPageUrl());
    }

    /**
     * Rewrites the leaflet id and page URL of the row whose _ID equals ID; the _ID itself is never
     * changed. Returns the resolver's count of changed rows. That is 0 when no row has that id,
     * when the context is null, or when the update throws.
     */
    public static int updatePagesToDownload(Context context, long ID, long leafletId, String pageUrl) {

        int result = 0;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();
                ContentValues cValues = new ContentValues();

                cValues.put(PAGES_TO_DOWNLOAD_LEAFLET_ID, leafletId);
                cValues.put(PAGES_TO_DOWNLOAD_PAGE_URL, pageUrl);

                String selection = _ID + " = ?";
                String[] selectionArgs = {Long.toString(ID)};

                result = cResolver.update(CONTENT_URI, cValues, selection, selectionArgs);
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The model's ID is not passed on, because the provider assigns the new row's _ID.
     */
    public static Uri insertPagesToDownload(Context context, PagesToDownload pagesToDownload)
            throws Exception {
        return insertPagesToDownload(context, pagesToDownload.getLeafletId(), pagesToDownload.getPageUrl());
    }

    /**
     * Returns the URI the provider reports for the new row, or Uri.EMPTY on a null context or a
     * caught Exception.
     */
    public static Uri insertPagesToDownload(Context context, long leafletId, String pageUrl) throws Exception {

        Uri result = Uri.EMPTY;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();
                ContentValues cValues = new ContentValues();

                cValues.put(PAGES_TO_DOWNLOAD_LEAFLET_ID, leafletId);
                cValues.put(PAGES_TO_DOWNLOAD_PAGE_URL, pageUrl);

                result = cResolver.insert(CONTENT_URI, cValues);
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            // Only throwables that are not Exceptions reach this catch, and they propagate
            // unchanged.
            throw throwable;
        }
        return result;
    }


    /**
     * Deletes the row with the given _ID and returns how many rows were removed. The result is 0
     * when none matched, when the context is null, or when the call throws.
     */
    public static int deletePagesToDownload(Context context, int id) throws Exception {

        int result = 0;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();

                String selection = _ID + " = ?";
                String[] selectionArgs = {Integer.toString(id)};

                result = cResolver.delete(CONTENT_URI, selection, selectionArgs);
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throw throwable;
        }
        return result;
    }

    /**
     * A null selection with null arguments matches every row, so the whole table is emptied and
     * the count of removed rows is returned.
     */
    public static int clearPagesToDownloadTable(Context context) throws Exception {

        int result = 0;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();

                result = cResolver.delete(CONTENT_URI, null, null);

            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throw throwable;
        }
        return result;
    }

    /**
     * Holds the table name, column names, provider URI and MIME types. The static import at the
     * top lets the methods above use these names unqualified.
     */
    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "pages_to_download";

        String PAGES_TO_DOWNLOAD_LEAFLET_ID = "leaflet_id";
        String PAGES_TO_DOWNLOAD_PAGE_URL = "page_url";

        String _ID = "_ID";

        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/pages_to_download");

        /**
         * Android's vnd.android.cursor.item and vnd.android.cursor.dir types distinguish one row
         * from a set of rows.
         */
        String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.pages_to_download";
        String CONTENT_TYPE = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.pages_to_download";
    }
}
