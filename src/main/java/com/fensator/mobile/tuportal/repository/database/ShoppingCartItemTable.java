/*
 * Provides static helpers for the shopping_cart_item table, which the app accesses through a
 * content provider at CONTENT_URI. Each method gets a ContentResolver from the given Context.
 * Reads map six columns (_ID, leaflet id, leaflet name, leaflet element id, name and image path)
 * into ShoppingCartItem objects, in that constructor order. One read returns only the image_path
 * column of all rows. The update and insert overloads that take a model unpack it and call the
 * overloads that take fields. Nothing is cached between calls, and on a null context or a caught
 * Exception each method returns its default value.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.fensator.mobile.tuportal.model.ShoppingCartItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static com.fensator.mobile.tuportal.repository.database.ShoppingCartItemTable.MetaData.*;

public class ShoppingCartItemTable {


    /**
     * Finds one item by _ID. Returns null when the context is null, no row matches, or the query
     * throws.
     */
    public static ShoppingCartItem getShoppingCartItem(Context context, long id) {

        ShoppingCartItem result = null;

        if (context != null) {
            Cursor c = null;
            try {
                ContentResolver cResolver = context.getContentResolver();

                // A null projection returns all columns; every one of the six read below must be
                // present.
                String[] projection = null;
                String selection = _ID + " = ?";
                String[] selectionArgs = {Long.toString(id)};
                String sortOrder = _ID + " DESC";


                c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                // An empty cursor fails the count check, so result stays null. Otherwise only the
                // first row, which has the highest _ID under the descending sort, is mapped.
                if (c.getCount() > 0 && c.moveToFirst()) {
                    result = new ShoppingCartItem(
                            c.getLong(c.getColumnIndex(_ID)),
                            c.getLong(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_ID)),
                            c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_NAME)),
                            c.getLong(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_ELEMENT_ID)),
                            c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_NAME)),
                            c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_IMAGE_PATH)));
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally frees the cursor whether mapping succeeded or threw.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        } else Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        return result;
    }


    /**
     * Collects the image_path value of every row into a LinkedList, in provider order, with
     * duplicates kept. The list is empty on a null context, an empty table or an error. After a
     * mid-walk error it holds the paths read so far.
     */
    public static List<String> getAllSavedImagesUrls(Context context) {
        List<String> result = new LinkedList<>();

        if (context != null) {
            Cursor c = null;
            try {
                ContentResolver cResolver = context.getContentResolver();

                // Only the image path column is requested. Reading any other column from this
                // cursor would find no index.
                String[] projection = {SHOPPING_CART_ITEM_IMAGE_PATH};
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;


                c = cResolver.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);

                if (c.getCount() > 0 && c.moveToFirst()) {
                    // The loop ends when the cursor passes the last row. The moveToNext call at
                    // the end of each pass is what moves it forward.
                    while (!c.isAfterLast()) {
                        result.add(c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_IMAGE_PATH)));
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
     * Returns all items as a list that is never null. It is empty on a null context, an empty
     * table or an error, and after a mid-walk error it keeps the items already built.
     */
    public static List<ShoppingCartItem> getShoppingCartItemList(Context context) {
        List<ShoppingCartItem> result = new ArrayList<>();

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

                    while (!c.isAfterLast()) {

                        // The constructor arguments follow the column order _ID, leaflet id,
                        // leaflet name, leaflet element id, name, image path. Swapping two of the
                        // long or String columns would still compile but would mix up the fields.
                        result.add(new ShoppingCartItem(
                                c.getLong(c.getColumnIndex(_ID)),
                                c.getLong(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_ID)),
                                c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_NAME)),
                                c.getLong(c.getColumnIndex(SHOPPING_CART_ITEM_LEAFLET_ELEMENT_ID)),
                                c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_NAME)),
                                c.getString(c.getColumnIndex(SHOPPING_CART_ITEM_IMAGE_PATH))));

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
     * Here the model is unpacked inside the try. A null shoppingCartItem is therefore printed and
     * gives 0 instead of propagating.
     */
    public static int updateShoppingCartItem(Context context, ShoppingCartItem shoppingCartItem) {

        int result = 0;

        try {
            if (context != null) {
                result = updateShoppingCartItem(context, shoppingCartItem.getID(), shoppingCartItem.getLeafletId(), shoppingCartItem.getLeafletName(),
                        shoppingCartItem.getLeafletElementId(), shoppingCartItem.getName(), shoppingCartItem.getImagePath());
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Overwrites all five data columns of the row whose _ID equals ID, and returns the number of
     * rows changed. The result is 0 when nothing matched, when the context is null, or when the
     * call throws.
     */
    public static int updateShoppingCartItem(Context context, long ID, long leafletId, String leafletName, long leafletElementId, String name, String imagePath) {

        int result = 0;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();
                ContentValues cValues = new ContentValues();

                cValues.put(SHOPPING_CART_ITEM_LEAFLET_ID, leafletId);
                cValues.put(SHOPPING_CART_ITEM_LEAFLET_NAME, leafletName);
                cValues.put(SHOPPING_CART_ITEM_LEAFLET_ELEMENT_ID, leafletElementId);
                cValues.put(SHOPPING_CART_ITEM_NAME, name);
                cValues.put(SHOPPING_CART_ITEM_IMAGE_PATH, imagePath);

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
     * The model's ID is dropped because the provider chooses the new _ID. The model is read
     * outside any try, so a null item throws to the caller.
     */
    public static Uri insertShoppingCartItem(Context context, ShoppingCartItem shoppingCartItem) {


        return insertShoppingCartItem(context, shoppingCartItem.getLeafletId(), shoppingCartItem.getLeafletName(),
                shoppingCartItem.getLeafletElementId(), shoppingCartItem.getName(), shoppingCartItem.getImagePath());
    }


    /**
     * Writes the five data columns as a new row and returns the provider's URI for it. Returns
     * Uri.EMPTY when the context is null or an Exception is caught.
     */
    public static Uri insertShoppingCartItem(Context context, long leafletId, String leafletName, long leafletElementId, String name, String imagePath) {

        Uri result = Uri.EMPTY;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();
                ContentValues cValues = new ContentValues();

                cValues.put(SHOPPING_CART_ITEM_LEAFLET_ID, leafletId);
                cValues.put(SHOPPING_CART_ITEM_LEAFLET_NAME, leafletName);
                cValues.put(SHOPPING_CART_ITEM_LEAFLET_ELEMENT_ID, leafletElementId);
                cValues.put(SHOPPING_CART_ITEM_NAME, name);
                cValues.put(SHOPPING_CART_ITEM_IMAGE_PATH, imagePath);

                result = cResolver.insert(CONTENT_URI, cValues);
            } else
                Log.e("DatabaseUtils ", "Context parameter is null! Call DatabaseUtils.setContext(context) method.");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            // Only Errors and other throwables that are not Exceptions arrive here. Because the
            // compiler can tell they are unchecked, rethrowing them needs no throws clause on the
            // method.
            throw throwable;
        }
        return result;
    }


    /**
     * Removes the item with the given _ID and returns the number of rows deleted. The result is 0
     * when no row has that id, when the context is null, or when the call throws.
     */
    public static int deleteShoppingCartItem(Context context, long id) {

        int result = 0;

        try {
            if (context != null) {
                ContentResolver cResolver = context.getContentResolver();

                String selection = _ID + " = ?";
                String[] selectionArgs = {Long.toString(id)};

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
     * Null selection and null arguments match every row, so all cart items are deleted and their
     * count returned.
     */
    public static int clearShoppingCartItemTable(Context context) {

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
     * Holds the table name, column names, provider URI and MIME types. The methods above use them
     * unqualified through the static import.
     */
    public interface MetaData extends DatabaseMetaData {
        String TABLE_NAME = "shopping_cart_item";

        String SHOPPING_CART_ITEM_LEAFLET_ID = "leaflet_id";
        String SHOPPING_CART_ITEM_LEAFLET_NAME = "leaflet_name";
        String SHOPPING_CART_ITEM_LEAFLET_ELEMENT_ID = "leaflet_element_id";
        String SHOPPING_CART_ITEM_NAME = "name";
        String SHOPPING_CART_ITEM_IMAGE_PATH = "image_path";

        /**
         * The same name is used in every selection and cursor read that addresses a single row.
         */
        String _ID = "_ID";

        Uri CONTENT_URI = Uri.parse("content://com.fensator.mobile.tuportal.provider.Database/shopping_cart_item");

        String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.shopping_cart_item";
        String CONTENT_TYPE = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.shopping_cart_item";
    }


}
