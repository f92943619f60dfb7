/*
 * Stores one last_opened value per network id in the tradedoubler table behind a content provider.
 * getLastOpened reads that value, and insertOrUpdate first queries for the network's row, then
 * either updates it by _ID or inserts a new one. clearTable empties the table. No method checks
 * the context for null; a null context raises inside the try, is printed, and the method returns
 * 0.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import static com.fensator.mobile.tuportal.repository.database.TradedoublerTable.MetaData.*;

public class TradedoublerTable {

	/**
	 * Reads the value from the first matching row, which is the one with the lowest _ID under the
	 * ascending sort. Returns 0 when the network has no row or the query fails.
	 */
	public static long getLastOpened(Context context, long networkId) {
		
		long lastOpened = 0;
		
		Cursor c = null;
		try {
			ContentResolver cResolver = context.getContentResolver();

            String[] projection = null;
            String selection = TRADEDOUBLER_NETWORK_ID + " = ? "; 
            String[] selectionArgs = {Long.toString(networkId)};
            String sortOrder = _ID + " ASC";

            c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			
			if ( c.getCount() > 0 && c.moveToFirst() ) 
				lastOpened = c.getLong( c.getColumnIndex(TRADEDOUBLER_LAST_OPENED));
		} catch (Exception e) { e.printStackTrace(); }
		finally { 
			if ( c != null && ! c.isClosed() ) c.close();
		}
		
		return lastOpened;
	}
	
	/**
	 * Returns 1 only when a new row is inserted and the provider returns a non-null URI. The
	 * update path leaves result at 0, so callers cannot tell an update from a failure by this
	 * value.
	 */
	public static int insertOrUpdate(Context context, long networkId, long lastOpened) {

		int result = 0;

		Cursor c = null;
		try {

			ContentResolver cResolver = context.getContentResolver();

			String selection = TRADEDOUBLER_NETWORK_ID + " = ? ";
			String[] selectionArgs = {Long.toString(networkId)};
			c = cResolver.query(CONTENT_URI, null, selection, selectionArgs, null);

			ContentValues values = new ContentValues();

			values.put(TRADEDOUBLER_NETWORK_ID, networkId);
			values.put(TRADEDOUBLER_LAST_OPENED, lastOpened);

			// When several rows share the network id, only the first one found is updated, and it
			// is addressed by its _ID rather than by network id.
			if (c.moveToFirst()) {
				String selectionUPDATE = _ID + " = ? ";
				String[] selectionArgsUPDATE = {Long.toString(c.getLong(c.getColumnIndex(_ID)))};
				cResolver.update(CONTENT_URI, values, selectionUPDATE, selectionArgsUPDATE);
			} else {
				Uri uri = cResolver.insert(CONTENT_URI, values);
				if (uri != null) result = 1;
			}

		} catch (Exception e) { e.printStackTrace();
		} finally { if ( c != null && ! c.isClosed() ) c.close(); }

		return result;
    }

    /**
     * Null selection and null arguments delete every row. Returns the count removed, or 0 if the
     * call throws.
     */
    public static int clearTable(Context context) {

        int result = 0;

        try {
            ContentResolver cResolver = context.getContentResolver();

            result = cResolver.delete(CONTENT_URI, null, null );
        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }


	/**
	 * Holds the table name, column names, provider URI and MIME types, which the methods above use
	 * through the static import.
	 */
	public interface MetaData extends DatabaseMetaData {

		public static final String TABLE_NAME = "tradedoubler";
		public static final String TRADEDOUBLER_NETWORK_ID = "network_id";
		public static final String TRADEDOUBLER_LAST_OPENED = "last_opened";

		public static final String _ID = "_ID";

		public static final Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/tradedoubler");

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.tradedoubler";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.tradedoubler";

	}

}
