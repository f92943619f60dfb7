/*
 * Static helpers that store and read drawer menu entries through the ContentResolver at
 * MetaData.CONTENT_URI, mapping rows to DrawerItem objects with id, server id, title, count and
 * thumbnail URL. Reads build DrawerItem from cursor columns. Writes copy the same four non-id
 * fields into ContentValues, either one row at a time or as a bulk batch. Each method that calls
 * the resolver checks Context first, logging and returning a default (null, an empty list, 0 or
 * Uri.EMPTY) when it is null, and prints and swallows exceptions. The overloads that take a
 * DrawerItem unpack its getters and delegate to the field-based versions.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to query DrawerItem table of tuportal Database.
 */
public class DrawerItemTable {

    /**
     * Returns the DrawerItem whose _ID equals drawerItemId. Returns null when none matches, when
     * Context is null or when the query fails.
     */
    public static DrawerItem getDrawerItem(Context context, long drawerItemId) {
        DrawerItem object = null;
        Cursor c = null;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = null;
                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = new String[] {Long.toString(drawerItemId)};
                String sortOrder = MetaData._ID + " DESC";
                c = contentResolver.query(
                        MetaData.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

                // A null cursor makes this line throw into the catch, which gives null. An empty
                // cursor skips construction.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // Columns follow the DrawerItem constructor order: _ID, serv_id, title, count
                    // and thumbnail_url. count is read as an int.
                    object = new DrawerItem(
                            c.getLong(c.getColumnIndex(MetaData._ID)),
                            c.getLong(c.getColumnIndex(MetaData.DRAWER_ITEM_SERV_ID)),
                            c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_TITLE)),
                            c.getInt(c.getColumnIndex(MetaData.DRAWER_ITEM_COUNT)),
                            c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_THUMBNAIL_URL)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether the read succeeded or threw.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return object;
    }

    /**
     * Returns all drawer rows in provider order with no filter. The list is empty on a null
     * Context, an empty table or a failure, and it keeps any rows read before an exception.
     */
    public static List<DrawerItem> getDrawerItemList(Context context) {
        List<DrawerItem> drawerItemList = new ArrayList<DrawerItem>();
        Cursor c = null;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = null;
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;

                c = contentResolver.query(
                        MetaData.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);
                // moveToFirst positions on the first row. The loop then advances with moveToNext
                // until isAfterLast, visiting each row once.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        drawerItemList.add(new DrawerItem(
                                c.getLong(c.getColumnIndex(MetaData._ID)),
                                c.getLong(c.getColumnIndex(MetaData.DRAWER_ITEM_SERV_ID)),
                                c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_TITLE)),
                                c.getInt(c.getColumnIndex(MetaData.DRAWER_ITEM_COUNT)),
                                c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_THUMBNAIL_URL))));
                        // Without this step isAfterLast stays false and the loop never ends.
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
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return drawerItemList;
    }

    /**
     * Gets the list of Drawer Items that have any Leaflet to show.
     * The Drawer items have a field called "count" and this function is the filter to show it in the Drawer menu
     */
    public static List<DrawerItem> getDrawerItemListWithLeaflets(Context context) {
        // Builds a fresh list that is returned empty on a null Context, when no row passes the
        // filter, or when the query fails.
        List<DrawerItem> drawerItemList = new ArrayList<DrawerItem>();
        Cursor c = null;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = null;
                // Keeps rows whose count is positive or exactly -1, with the two placeholders
                // bound to 0 and -1 in that order. For example, counts 3 and -1 pass, while 0 and
                // -2 are dropped.
                String selection = MetaData.DRAWER_ITEM_COUNT + " > ? OR " + MetaData.DRAWER_ITEM_COUNT + " = ?";
                String[] selectionArgs = new String[] {Integer.toString(0), Integer.toString(-1)};
                String sortOrder = null;

                c = contentResolver.query(
                        MetaData.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

                c.getColumnNames();

                // Same row walk as getDrawerItemList, applied to the filtered cursor.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        drawerItemList.add(new DrawerItem(
                                c.getLong(c.getColumnIndex(MetaData._ID)),
                                c.getLong(c.getColumnIndex(MetaData.DRAWER_ITEM_SERV_ID)),
                                c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_TITLE)),
                                c.getInt(c.getColumnIndex(MetaData.DRAWER_ITEM_COUNT)),
                                c.getString(c.getColumnIndex(MetaData.DRAWER_ITEM_THUMBNAIL_URL))));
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
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return drawerItemList;
    }

    /**
     * Delegates with the item's getID as the row key, so the object must carry the database id and
     * not only the server id. A null object throws here, before the Context check.
     */
    public static int updateDrawerItem(Context context, DrawerItem object) {
        return updateDrawerItem(context, object.getID(), object.getServId(), object.getTitle(), object.getCount(), object.getThumbnailUrl());
    }

    /**
     * Overwrites serv_id, title, count and thumbnail_url on the row whose _ID is dbId. Returns the
     * count of changed rows, which is 0 if dbId matches nothing or the update throws.
     */
    public static int updateDrawerItem(Context context, long dbId, long servId, String title, int count, String thumbnail_url) {
        int numRowsUpdated = 0;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();

                ContentValues values = new ContentValues();
                values.put(MetaData.DRAWER_ITEM_SERV_ID, servId);
                values.put(MetaData.DRAWER_ITEM_TITLE, title);
                values.put(MetaData.DRAWER_ITEM_COUNT, count);
                values.put(MetaData.DRAWER_ITEM_THUMBNAIL_URL, thumbnail_url);

                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = new String[] {Long.toString(dbId)};
                numRowsUpdated = contentResolver.update(MetaData.CONTENT_URI, values, selection, selectionArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numRowsUpdated;
    }

    /**
     * Inserts one row from the four fields and lets the provider assign _ID. Returns the
     * provider's Uri, or Uri.EMPTY on a null Context or a failure.
     */
    public static Uri insertDrawerItem(Context context, long servId, String title, int count, String thumbnail_url) {
        Uri result = Uri.EMPTY;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MetaData.DRAWER_ITEM_SERV_ID, servId);
                values.put(MetaData.DRAWER_ITEM_TITLE, title);
                values.put(MetaData.DRAWER_ITEM_COUNT, count);
                values.put(MetaData.DRAWER_ITEM_THUMBNAIL_URL, thumbnail_url);

                result = contentResolver.insert(MetaData.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return result;
    }

    /**
     * Uses only server id, title, count and thumbnail URL; any database id set on item is ignored.
     */
    public static Uri insertDrawerItem(Context context, DrawerItem item) {
        return insertDrawerItem(context, item.getServId(), item.getTitle(), item.getCount(), item.getThumbnailUrl());
    }

    /**
     * Batches one ContentValues per item into a single bulkInsert and returns the count the
     * provider reports. An empty list returns 0 without calling the resolver. A null list throws
     * to the caller, because the isEmpty check runs outside the try.
     */
    public static long insertDrawerItemList(Context context, List<DrawerItem> list) {
        long numberOfInsertions = 0;
        if (context != null) {
            if (list.isEmpty()) {
                return numberOfInsertions;
            }
            try {
                ContentResolver resolver = context.getContentResolver();
                // The array is sized to the list, so index i fills it exactly: three items fill
                // slots 0, 1 and 2.
                ContentValues valueList[] = new ContentValues[list.size()];
                ContentValues values;
                int i = 0;

                for (DrawerItem item : list) {
                    values = new ContentValues();
                    values.put(MetaData.DRAWER_ITEM_SERV_ID, item.getServId());
                    values.put(MetaData.DRAWER_ITEM_TITLE, item.getTitle());
                    values.put(MetaData.DRAWER_ITEM_COUNT, item.getCount());
                    values.put(MetaData.DRAWER_ITEM_THUMBNAIL_URL, item.getThumbnailUrl());
                    valueList[i++] = values;
                }

                numberOfInsertions = resolver.bulkInsert(MetaData.CONTENT_URI, valueList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numberOfInsertions;
    }

    /**
     * Deletes the row whose _ID equals rowId. Returns 0 when none matches, when Context is null or
     * when the delete throws.
     */
    public static int deleteDrawerItem(Context context, long rowId) {
        int numRowsDeleted = 0;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();

                String selection = MetaData._ID + " = ?";

                String[] selectionArgs = new String[] {Long.toString(rowId)};

                numRowsDeleted = contentResolver.delete(MetaData.CONTENT_URI, selection, selectionArgs);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numRowsDeleted;
    }

    /**
     * A null selection with null args deletes all drawer rows. Returns how many rows were removed.
     */
    public static int clearDrawerItemTable(Context context) {
        int numRowDeleted = 0;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                numRowDeleted = contentResolver.delete(MetaData.CONTENT_URI, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numRowDeleted;
    }

    /**
     * Column names and URIs for the drawer_item table, built from the inherited AUTHORITY in the
     * same way as the other tables.
     */
    public interface MetaData extends DatabaseMetaData {

        String TABLE_NAME = "drawer_item";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "." + TABLE_NAME;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "." + TABLE_NAME;

        /**
         * Hides BaseColumns._ID with the literal "_ID", so queries and column lookups in this
         * class use that name.
         */
        public static final String _ID = "_ID";

        String DRAWER_ITEM_SERV_ID = "serv_id";
        String DRAWER_ITEM_TITLE = "title";
        /**
         * count is the column tested by the filter in getDrawerItemListWithLeaflets.
         */
        String DRAWER_ITEM_COUNT = "count";

        String DRAWER_ITEM_THUMBNAIL_URL = "thumbnail_url";
    }

}
