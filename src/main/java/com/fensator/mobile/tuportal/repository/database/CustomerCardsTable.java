/*
 * Static helpers that read and write customer card rows through the ContentResolver at
 * MetaData.CONTENT_URI, turning cursor rows into CustomerCard objects and CustomerCard fields into
 * ContentValues. Every method needs a non-null Context. With null it logs an error and returns its
 * empty default: null, an empty list, 0 or Uri.EMPTY. Exceptions thrown inside the resolver work
 * are caught and printed, so callers get the same defaults instead of an error. Rows are addressed
 * by the value of the _ID column, which is the id a CustomerCard carries.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.CustomerCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to query Cards table of tuportal Database.
 */
public class CustomerCardsTable {

    /**
     * Looks up one card whose _ID equals storeId. Returns null when no row matches, when Context
     * is null or when the query throws.
     */
    public static CustomerCard getCardById(Context context, long storeId) {
        CustomerCard object = null;
        Cursor c = null;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] projection = null;
                String selection = MetaData._ID + " = ?";
                String[] selectionArgs = new String[] {Long.toString(storeId)};
                String sortOrder = MetaData._ID + " DESC";
                c = contentResolver.query(
                        MetaData.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder);

                // getCount guards against an empty cursor. A null cursor makes this line throw
                // into the catch, which leaves the result null.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // Columns are read by name in the order the CustomerCard constructor takes
                    // them: id, retailer id, name, number, format and image path.
                    object = new CustomerCard(
                            c.getLong(c.getColumnIndex(MetaData._ID)),
                            c.getLong(c.getColumnIndex(MetaData.CARD_RETAILER_ID)),
                            c.getString(c.getColumnIndex(MetaData.CARD_NAME)),
                            c.getString(c.getColumnIndex(MetaData.CARD_NUMBER)),
                            c.getString(c.getColumnIndex(MetaData.CARD_FORMAT)),
                            c.getString(c.getColumnIndex(MetaData.CARD_IMG)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on every path, including after an
                // exception, so it is never left open.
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
     * Returns every card row in provider order, since no sort is given. The list is empty when the
     * table is empty, Context is null or the query fails. Rows read before a failure stay in the
     * returned list.
     */
    public static List<CustomerCard> getCardsList(Context context) {
        List<CustomerCard> storeList = new ArrayList<CustomerCard>();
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

                // moveToNext starts from the cursor's before-first position, so each row is
                // visited once and the loop stops after the last.
                while (c.moveToNext()) {

                    storeList.add(new CustomerCard(
                            c.getLong(c.getColumnIndex(MetaData._ID)),
                            c.getLong(c.getColumnIndex(MetaData.CARD_RETAILER_ID)),
                            c.getString(c.getColumnIndex(MetaData.CARD_NAME)),
                            c.getString(c.getColumnIndex(MetaData.CARD_NUMBER)),
                            c.getString(c.getColumnIndex(MetaData.CARD_FORMAT)),
                            c.getString(c.getColumnIndex(MetaData.CARD_IMG))));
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
        return storeList;
    }

    /**
     * Writes number, name and barcode format onto the row whose _ID equals object.id; retailer id
     * and image path stay as stored. Returns the count of updated rows, which is 0 when no row
     * matches, when Context is null or when the update throws, for example on a null object.
     */
    public static int updateCard(Context context, CustomerCard object) {
        int numRowsUpdated = 0;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();

                ContentValues values = new ContentValues();
                values.put(MetaData.CARD_NUMBER, object.cardNumer);
                values.put(MetaData.CARD_NAME, object.name);
                values.put(MetaData.CARD_FORMAT, object.barcodeFormat);

                String selection = MetaData._ID + " = ?";

                String[] selectionArgs = new String[] {Long.toString(object.id)};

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
     * Inserts all five card fields without _ID, so the provider assigns the row id. Returns the
     * Uri the provider gives back, or Uri.EMPTY when Context is null or the insert throws.
     */
    public static Uri insertCard(Context context, CustomerCard object) {
        Uri result = Uri.EMPTY;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MetaData.CARD_NAME, object.name);
                values.put(MetaData.CARD_NUMBER, object.cardNumer);
                values.put(MetaData.CARD_RETAILER_ID, object.retailerId);
                values.put(MetaData.CARD_FORMAT, object.barcodeFormat);
                values.put(MetaData.CARD_IMG, object.retailerLogoPath);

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
     * Deletes the single row whose _ID equals rowId. Returns the number deleted, which is 0 when
     * nothing matched.
     */
    public static int deleteCard(Context context, long rowId) {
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
     * A null selection with null args deletes every card row. Returns how many rows were removed.
     */
    public static int clearCardsTable(Context context) {
        int numRowsDeleted = 0;
        if (context != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                numRowsDeleted = contentResolver.delete(MetaData.CONTENT_URI, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        }
        return numRowsDeleted;
    }

    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "cards";

        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + AUTHORITY + "." + TABLE_NAME;

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + AUTHORITY + "." + TABLE_NAME;

        /**
         * Redeclares _ID with the literal "_ID". This hides the BaseColumns constant, so every
         * MetaData._ID here uses this name.
         */
        String _ID = "_ID";
        String CARD_RETAILER_ID = "card_retailer_id";

        String CARD_NAME = "card_name";
        String CARD_NUMBER = "card_number";
        String CARD_FORMAT = "card_format";
        /**
         * The image column is named img_path and is filled from CustomerCard.retailerLogoPath on
         * insert.
         */
        String CARD_IMG = "img_path";

    }

}
