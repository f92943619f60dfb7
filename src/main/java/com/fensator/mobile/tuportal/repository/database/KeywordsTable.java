/*
 * Static helpers for a keyword table reached through the ContentResolver. They offer a prefix
 * search that returns names, a bulk insert of plain strings and a full clear. Each method checks
 * Context first, logging and returning an empty list or 0 when it is null. Each also prints and
 * swallows exceptions and returns the same defaults.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to query Keywords table of tuportal Database.
 */
public class KeywordsTable {

    /**
     * Returns the names that start with keyword, ordered by _ID ascending. For example, keyword
     * "ca" binds "ca%" and matches "cat" and "car" but not "scar". A null keyword becomes the text
     * "null%", and any % or _ inside keyword act as LIKE wildcards.
     */
    public static List<String> getKeywords(Context context, String keyword) {
        List<String> stringList = new ArrayList<String>();
        Cursor c = null;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = null;
                String selection = MetaData.KEYWORDS_NAME + " LIKE ? ";
                String[] selectionArgs = new String[] {(keyword + "%")};
                String sortOrder = MetaData._ID + " ASC";
                c = contentResolver.query(
                        MetaData.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

                // An empty cursor yields an empty list. A null cursor throws into the catch, which
                // also leaves the list empty.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        stringList.add(c.getString(c.getColumnIndex(MetaData.KEYWORDS_NAME)));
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
        return stringList;
    }

    /**
     * Puts one ContentValues per string into a single bulkInsert and returns the provider's count.
     * An empty list returns 0 without a call, and a null list throws to the caller because the
     * check sits outside the try. Duplicate strings are not filtered here.
     */
    public static long insertKeywords(Context context, List<String> objectList) {
        long numberOfInsertions = 0;
        if (context != null) {
            if (objectList.isEmpty()) {
                return numberOfInsertions;
            }
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues valueList[] = new ContentValues[objectList.size()];
                ContentValues values;
                int i = 0;

                for (String object : objectList) {
                    values = new ContentValues();
                    values.put(MetaData.KEYWORDS_NAME, object);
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
     * Deletes every keyword row and returns the number removed, or 0 on a null Context or a
     * failure.
     */
    public static int clearKeywordsTable(Context context) {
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

    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "keywords";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "." + TABLE_NAME;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "." + TABLE_NAME;

        /**
         * Redeclared as "_ID", hiding the BaseColumns constant. getKeywords sorts on this column.
         */
        String _ID = "_ID";
        String KEYWORDS_NAME = "name";
    }

}
