/*
 * Shows the saved shopping-cart items in a sticky-header grid, grouped by leaflet, and lets the
 * user open, share or delete them. onCreateView reads every cart row from ShoppingCartItemTable,
 * pairs it with its Leaflet, sorts the result into items and hands that list to
 * ShoppingCartGridAdapter, which calls back into the Facebook, share and delete handlers for one
 * leaflet at a time. The items list is shared with the adapter, so every delete path edits it in
 * place, calls notifyDataSetChanged and reports an emptied list through the host activity's
 * EmptyListListener. Deleting removes the database rows and the image files under the app data
 * path's images/shopping_cart_items folder.
 */
package com.fensator.mobile.tuportal.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.TropicielOkazjiApp;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.LeafletElement;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;
import com.fensator.mobile.tuportal.repository.database.LeafletElementTable;
import com.fensator.mobile.tuportal.repository.database.LeafletTable;
import com.fensator.mobile.tuportal.repository.database.ShoppingCartItemTable;
import com.fensator.mobile.tuportal.utils.FacebookUtils;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.adapter.ShoppingCartGridAdapter;
import com.fensator.mobile.tuportal.view.dialog.ImageDialog;
import com.fensator.mobile.tuportal.view.dialog.ImagePickerDialog;
import com.fensator.mobile.tuportal.view.dialog.LeafletItemDialog;
import com.fensator.mobile.tuportal.view.fragment.listener.EmptyListListener;
import com.fensator.mobile.tuportal.view.utils.ShoppingCartItemWrapper;
import com.velnoza.androidlogger.Logger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's listener, so the per-leaflet Facebook, share and delete actions arrive
 * here with the Leaflet they belong to.
 */
public class ShoppingCartFragment extends Fragment implements ShoppingCartGridAdapter.ShoppingCartListener {

    /**
     * Built and initialised in onAttach; shareFacebook posts the chosen bitmap through it and
     * onActivityResult forwards results to it.
     */
    private FacebookUtils facebookUtils;

    private StickyGridHeadersGridView gridView;
    /**
     * The same instance is given to the adapter, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ShoppingCartItemWrapper> items = new ArrayList<ShoppingCartItemWrapper>();
    private ShoppingCartGridAdapter adapter;

    /**
     * Called by the ImageDialog opened for a single item when the user deletes that item.
     */
    private ImageDialog.ImageDialogListener imageDialogListener = new ImageDialog.ImageDialogListener() {
        @Override
        public void onItemDelete(ShoppingCartItem shoppingCartItem) {
            // Logs a SAVED event with the item's ID before its rows and file are removed.
            UsersUtils.getInstance(getActivity()).nextEventWithLeaflet(shoppingCartItem.getID(), UsersUtils.ActionCodes.SAVED,"0");
            deleteProductFromShoppingcart(shoppingCartItem);
            // Only the first wrapper with the same item ID is removed, then the grid is redrawn
            // from the edited list.
            Iterator<ShoppingCartItemWrapper> iterator = items.iterator();
            while (iterator.hasNext()) {
                ShoppingCartItemWrapper wrapper = iterator.next();
                if (wrapper.getItem().getID() == shoppingCartItem.getID()) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Deleting the last item switches the host to the empty-cart screen.
            if (adapter.getCount() == 0) {
                onEmptyList();
            }
        }
    };


    /**
     * Set from the host activity in onAttach and cleared in onDetach; onEmptyList calls through
     * it.
     */
    private EmptyListListener emptyListListener;

    @Deprecated
    public ShoppingCartFragment() {
    }

    /**
     * Factory to use instead of the deprecated constructor, which stays public because the
     * framework re-creates fragments through a no-argument constructor.
     */
    public static ShoppingCartFragment create() {
        return new ShoppingCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shoppingcart, container, false);

        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.shopping_gridView);

        // Fills and sorts items before the adapter is built, so the grid starts with the final
        // order.
        initializeList();
        adapter = new ShoppingCartGridAdapter(getActivity(), items,
                R.layout.shopping_category,
                R.layout.shoppingcart_imageview, this);
        gridView.setAdapter(adapter);
        // Group headers scroll with the grid instead of pinning to the top.
        gridView.setAreHeadersSticky(false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ShoppingCartItemWrapper wrapper = adapter.getItem(position);
                ShoppingCartItem item = wrapper.getItem();

                // The leaflet and element are loaded again from the database for the tapped item
                // rather than taken from the wrapper.
                Leaflet leaflet = LeafletTable.getLeaflet(getActivity(), item.getLeafletId());
                LeafletElement leafletElement = LeafletElementTable.getLeafletElement(getActivity(), item.getLeafletElementId());

                // A non-zero server ID sends the element to LeafletItemDialog; otherwise the
                // item's stored image is shown in an ImageDialog that can delete it.
                if (leafletElement.getServId() != 0) {
                    LeafletItemDialog dialog = new LeafletItemDialog();
                    dialog.setLeaflet(leaflet);
                    dialog.setLeafletElement(leafletElement);
                    dialog.show(getFragmentManager(), "pin_image");
                } else {
                    // Open dialog
                    ImageDialog imageDialog = ImageDialog.create();
                    imageDialog.setListener(imageDialogListener);
                    imageDialog.setShoppingCartItem(item);
                    Bitmap bm = Utils.getBitmap(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + leafletElement.getImageUrl());

                    // If Utils.getBitmap returns null for the stored file, the tap opens nothing.
                    if (bm != null) {
                        imageDialog.setBitmap(bm);
                        imageDialog.show(getFragmentManager(), "cropped_image");
                    }
                }
            }
        });
        // Sends one analytics screen view each time the view is created.
        sendDataToAnalytics();
        return rootView;
    }

    /**
     * Removes one item completely: its leaflet-element row, its cart row and its image file, with
     * the long IDs narrowed to int for the table helpers.
     */
    private void deleteProductFromShoppingcart(ShoppingCartItem shoppingCartItem){
        LeafletElementTable.deleteLeafletElement(getActivity(),(int)shoppingCartItem.getLeafletElementId());
        ShoppingCartItemTable.deleteShoppingCartItem(getActivity(),(int)shoppingCartItem.getID());
        Utils.removeFileFromPath(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + shoppingCartItem.getImagePath());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement EmptyListListener only gets an error logged and the
            // field stays unset.
            emptyListListener = (EmptyListListener) activity;
        } catch (ClassCastException e) {
            Logger.error(activity.toString() + " should implement EmptyListListener");
        }
        // A new Facebook helper is created and initialised on every attach.
        facebookUtils = new FacebookUtils(getActivity());
        facebookUtils.init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so the fragment stops holding the activity.
        emptyListListener = null;
    }

    /**
     * Builds items list, grouped by leaflet with the newest items first.
     */
    private void initializeList() {
        // A view built again on the same instance starts from an empty list.
        items.clear();
        // Every cart row is read; rows are not filtered here beyond the missing-leaflet check
        // below.
        List<ShoppingCartItem> list = ShoppingCartItemTable.getShoppingCartItemList(getActivity());
        if (!list.isEmpty()) {
            // Maps each leaflet ID to the highest cart-item ID in it, which decides the order of
            // the groups.
            final Map<Long, Long> leafletOrder = new HashMap<Long, Long>();
            for (ShoppingCartItem shoppingCartItem : list) {
                // The item's leaflet ID is narrowed to int for the lookup.
                Leaflet leaflet = LeafletTable.getLeaflet(getActivity(), (int) shoppingCartItem.getLeafletId());
                // An item whose leaflet row is missing is skipped.
                if (leaflet == null) continue;
                items.add(new ShoppingCartItemWrapper(leaflet, shoppingCartItem));
                // Keeps the larger ID per leaflet: items 3 and then 7 in leaflet A leave A mapped
                // to 7.
                if (!leafletOrder.containsKey(leaflet.getID()) || leafletOrder.get(leaflet.getID()) < shoppingCartItem.getID()) {
                    leafletOrder.put(leaflet.getID(), shoppingCartItem.getID());
                }
            }
            // Sorts groups by their newest item, and items newest first within a group; with A
            // holding items 3 and 7 and B holding item 5, the order is A:7, A:3, B:5.
            Collections.sort(items, new Comparator<ShoppingCartItemWrapper>() {
                @Override
                public int compare(ShoppingCartItemWrapper lhs, ShoppingCartItemWrapper rhs) {
                    if (lhs.getItem().getLeafletId() == rhs.getItem().getLeafletId()) {
                        // Same leaflet: the higher item ID sorts first.
                        return lhs.getItem().getID() < rhs.getItem().getID() ? 1 : -1;
                    } else
                        return leafletOrder.get(lhs.getItem().getLeafletId()).compareTo(leafletOrder.get(rhs.getItem().getLeafletId())) * -1;
                }
            });
        } else onEmptyList();
    }

    /**
     * Called when items adapter is empty.
     */
    public void onEmptyList() {
        // Hands the host a drawable, a message and this class so it can show the empty state for
        // this screen.
        emptyListListener.onEmptyList(R.drawable.ic_no_shopping, "Brak produktów w koszyku.", getClass());
    }

    /**
     * Gathers the wrappers whose leaflet equals the clicked one via Leaflet.equals, then lets the
     * user pick one image to post.
     */
    @Override
    public void onFacebookClick(Leaflet leaflet) {
        List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
        for (ShoppingCartItemWrapper wrapper : items) {
            if (leaflet.equals(wrapper.getLeaflet())) {
                cartItems.add(wrapper.getItem());
            }
        }

        shareFacebook(cartItems);
    }

    @Override
    public void onShareClick(Leaflet leaflet) {
        List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
        for (ShoppingCartItemWrapper wrapper : items) {
            if (leaflet.equals(wrapper.getLeaflet())) {
                cartItems.add(wrapper.getItem());
            }
        }

        // The action is replaced with ACTION_SEND_MULTIPLE, so EXTRA_STREAM carries a list of URIs
        // rather than a single one.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("image/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (ShoppingCartItem shoppingCartItem : cartItems) {
            // One file URI per item, built from its image path without checking that the file
            // exists.
            File file = new File(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + shoppingCartItem.getImagePath());
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, files);
        // The chooser lets the user choose which app receives the images.
        Intent chooserIntent = Intent.createChooser(emailIntent, "Udostępnij poprzez...");
        getActivity().startActivity(chooserIntent);
    }

    @Override
    public void onDeleteClick(Leaflet leaflet) {
        // Collects the clicked leaflet's items with Leaflet.equals, deletes each item's element
        // row, cart row and image file, then deals with the leaflet itself.
        List<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
        for (ShoppingCartItemWrapper wrapper : items) {
            if (leaflet.equals(wrapper.getLeaflet())) {
                cartItems.add(wrapper.getItem());
            }
        }
        for(ShoppingCartItem shoppingCartItem : cartItems){
            LeafletElementTable.deleteLeafletElement(getActivity(),(int)shoppingCartItem.getLeafletElementId());
            ShoppingCartItemTable.deleteShoppingCartItem(getActivity(),(int)shoppingCartItem.getID());
            Utils.removeFileFromPath(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + shoppingCartItem.getImagePath());
        }
        // A leaflet that exists only for the cart is deleted together with its thumbnail file; any
        // other leaflet is found by server ID and set back to DOWNLOADED instead of being deleted.
        if(leaflet.getStatus() == Leaflet.STATUS_SHOPPING_CART){
            LeafletTable.deleteLeaflet(getActivity(),(int)leaflet.getID());
            Utils.removeFileFromPath(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + leaflet.getThumbnailUrl());
        } else {
            Leaflet oldLeaflet = LeafletTable.getLeafletByServId(getActivity(), leaflet.getServId());
            oldLeaflet.setStatus(Leaflet.STATUS_DOWNLOADED);
            LeafletTable.updateLeaflet(getActivity(), oldLeaflet);
        }
        // Logs a SAVED event with the leaflet's server ID.
        UsersUtils.getInstance(getActivity()).nextEvent(UsersUtils.ActionCodes.SAVED, Long.toString(leaflet.getServId()));

        // Wrappers are dropped by matching server ID rather than by equals, so every wrapper whose
        // leaflet shares that server ID leaves the list.
        Iterator<ShoppingCartItemWrapper> iterator = items.iterator();
        while(iterator.hasNext()){
            ShoppingCartItemWrapper wrapper = iterator.next();
            if(wrapper.getLeaflet().getServId() == leaflet.getServId()){
                iterator.remove();
            }
        }

        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "Usunięto",Toast.LENGTH_SHORT).show();

        if (adapter.getCount() == 0) {
            onEmptyList();
        }
    }

    /**
     * Builds the full path of each item's image and opens a picker over them; choosing one closes
     * the picker and posts that image.
     */
    private void shareFacebook(final List<ShoppingCartItem> items) {
        final ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
        List<String> bitmapPaths = new ArrayList<String>();
        for(ShoppingCartItem item : items){
            bitmapPaths.add(Utils.getAppDataPath(getActivity()) + "/images/shopping_cart_items/" + item.getImagePath());
        }

        imagePickerDialog.setBitmapPaths(bitmapPaths, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePickerDialog.dismiss();
                // The tapped view's tag is cast to Bitmap, so the picker must tag each image view
                // with its bitmap.
                facebookUtils.shareShoppingCartItem((Bitmap) v.getTag());
            }
        }, getActivity());
        imagePickerDialog.show(getFragmentManager(), "image_picker");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the Facebook helper so it can finish a share started
        // from this screen.
        facebookUtils.fireResult(requestCode, resultCode, data);
    }


    /**
     * The screen name is set on the tracker before the hit is sent, because the screen-view hit
     * uses the tracker's current screen name.
     */
    private void sendDataToAnalytics(){
        // Get tracker.
        TropicielOkazjiApp application = (TropicielOkazjiApp)getActivity().getApplication();
        Tracker mTracker =  application.getDefaultTracker();
        // Set screen name.
        mTracker.setScreenName( "Lista Zakupów" );
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


}
