/*
 * Lays out shopping cart items in a grid under sticky headers, one header per leaflet. getHeaderId
 * groups consecutive items by their leaflet's server id, and getHeaderView fills the header with
 * the leaflet's name, date and share and delete buttons. The buttons hand the leaflet to a
 * ShoppingCartListener supplied by the caller. Each grid cell is a single image loaded from app
 * data by the item's image path.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.model.ShoppingCartItem;
import com.fensator.mobile.tuportal.utils.DateUtils;
import com.fensator.mobile.tuportal.utils.Utils;
import com.fensator.mobile.tuportal.view.utils.ShoppingCartItemWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.List;

/**
 * Adapter customizado para los items del carrito de la compra
 */
public class ShoppingCartGridAdapter extends StickyGridHeadersSimpleArrayAdapter<ShoppingCartItemWrapper> {

    /**
     * Layout ids kept here because this class inflates the header and item views itself.
     */
    private int headerResId;
    private int itemResId;
    private Context context;
    private ShoppingCartListener listener;

    public ShoppingCartGridAdapter(Context context, List<ShoppingCartItemWrapper> items, int headerResId, int itemResId, ShoppingCartListener listener) {
        super(context, items, headerResId, itemResId);
        this.headerResId = headerResId;
        this.itemResId = itemResId;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Items whose leaflets have the same server id share one header id, so consecutive items from
     * one leaflet sit under a single header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getLeaflet().getServId();
    }

    /**
     * The header is bound from the item at position, and every item in the group resolves to the
     * same leaflet.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // Recycled header views are reused without a holder, so their child views are looked up
        // again on each bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(headerResId, parent, false);
        }

        ShoppingCartItemWrapper wrapper = getItem(position);
        Leaflet l = wrapper.getLeaflet();

        // The wrapper goes in the tag and the click reads it back, so a recycled header always
        // reports the leaflet it was last bound to, even though a new listener is attached on each
        // bind.
        ImageView shareImageView  = (ImageView) convertView.findViewById(R.id.shopping_category_share);
        shareImageView.setTag(wrapper);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share((ShoppingCartItemWrapper) v.getTag());
            }
        });

        ImageView imgDelete  = (ImageView) convertView.findViewById(R.id.shopping_category_delete);
        imgDelete.setTag(wrapper);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete((ShoppingCartItemWrapper) v.getTag());
            }
        });

        TextView tv = (TextView) convertView.findViewById(R.id.shopping_category_shopname);
        // Header text is the leaflet's description and name joined as "description: name".
        tv.setText(String.format("%s: %s", l.getDescription(), l.getName()));

        TextView tv1 = (TextView) convertView.findViewById(R.id.shopping_category_expirationdate);
        tv1.setText(DateUtils.getFullDate(l));

        return convertView;
    }

    /**
     * Both share and delete pass only the wrapper's leaflet on to the listener, which must not be
     * null.
     */
    private void share(ShoppingCartItemWrapper wrapper) {
        listener.onShareClick(wrapper.getLeaflet());
    }

    private void delete(ShoppingCartItemWrapper wrapper) {
        listener.onDeleteClick(wrapper.getLeaflet());
    }

    /**
     * The item layout's root must be an ImageView, because convertView is cast to one directly.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(itemResId, parent, false);
        }

        ShoppingCartItemWrapper wrapper = getItem(position);

        ShoppingCartItem item = wrapper.getItem();

        // ic_action_picture is passed as the fallback, and the item's image path is appended to
        // the shopping cart images folder.
        ImageView image = (ImageView) convertView;
        Utils.getImageFromAppData(R.drawable.ic_action_picture, "/images/shopping_cart_items/" + item.getImagePath(), image);

        return convertView;
    }

    /**
     * Every cell is reported as enabled, so all can be selected or clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Callbacks the host gets for header actions, each given the leaflet of the clicked header.
     */
    public interface ShoppingCartListener {
        public void onFacebookClick(Leaflet leaflet);

        public void onShareClick(Leaflet leaflet);

        public void onDeleteClick(Leaflet leaflet);
    }
}
