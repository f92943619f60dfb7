/*
 * Shows a list of retailers, each with a name, a thumbnail, an optional count, a new-leaflet
 * marker and a favourite toggle, and stores or removes the retailer in NetworkTable when that
 * toggle is tapped. getView binds each row and records the row position in the favourite icon's
 * tag, and the one shared click listener reads that tag back to pass the position to onFavorite.
 * The favourite icon always comes from what NetworkTable holds at bind or click time, in a large
 * or normal variant chosen by Utils.isXLarge. The new-leaflet marker depends on an entry in the
 * account SharedPreferences.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.database.NetworkTable;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.utils.UsersUtils;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

/**
 * Adapter customizado para la lista de cadenas
 *
 */
public class RetailersAdapter extends BaseAdapter {

    /**
     * Backing list indexed by row position in getCount, getItem, getView and onFavorite; only
     * getCount tolerates it being null.
     */
    private List<Retailers> favoriteNetworks;
    private Context context;
    private LayoutInflater infalInflater;

    /**
     * A single listener instance is shared by every row, so it cannot hold a row itself and
     * depends on the position tag set in getView.
     */
    private View.OnClickListener onFavoriteClickListener;

    public RetailersAdapter(Context context, List<Retailers> favoriteNetworks) {
        this.favoriteNetworks = favoriteNetworks;
        this.context = context;
        infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createListeners();
    }

    private void createListeners() {
        onFavoriteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavorite(v, (Integer) v.getTag());
            }
        };
    }

    /**
     * Ids are plain positions (see getItemId), so they change when the list changes and cannot be
     * declared stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Retailers network = favoriteNetworks.get(position);
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh row
        // is inflated and its child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = infalInflater.inflate(R.layout.item_retailer_list, parent, false);
            viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.favorite_leaflet_company_thumbnail);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.favorite_leaflet_company_name);
            viewHolder.favouriteImageView = (ImageView) convertView.findViewById(R.id.network_imagebutton_favorite);
            viewHolder.counterTextView = (TextView) convertView.findViewById(R.id.counter_network);
            viewHolder.newLeafletImageView = (ImageView) convertView.findViewById(R.id.new_leaflet_network);
            convertView.setTag(viewHolder);
        }

        viewHolder.nameTextView.setText(network.getName());
        // A lookup result of 0 means the retailer is not stored as a favourite, and any other
        // value means it is; the size class picks between the large and the action-bar icon sets.
        if (Utils.isXLarge(context)) {
            if (NetworkTable.isNetworkExist(context, network.getServId()) == 0) {
                viewHolder.favouriteImageView.setImageResource(R.drawable.ic_large_favorite_off);
            } else {
                viewHolder.favouriteImageView.setImageResource(R.drawable.ic_large_favorite_on);
            }
        } else {
            if (NetworkTable.isNetworkExist(context, network.getServId()) == 0) {
                viewHolder.favouriteImageView.setImageResource(R.drawable.ic_action_favorite);
            } else {
                viewHolder.favouriteImageView.setImageResource(R.drawable.ic_action_favorited);
            }
        }

        // The position must be refreshed on every bind because recycled rows move to other
        // positions, and the shared listener reads this tag when the icon is clicked.
        viewHolder.favouriteImageView.setTag(Integer.valueOf(position));
        viewHolder.favouriteImageView.setOnClickListener(onFavoriteClickListener);

        // The marker shows when the key built from the prefix and the retailer's server id holds
        // any non-null value, whatever that value is; a missing key hides it with GONE, so it
        // takes no space.
        SharedPreferences mySharedPreferences = context.getSharedPreferences("com.fensator.tuportal.MYACCOUNT", Context.MODE_PRIVATE);
        String networksWithleaflets = mySharedPreferences.getString("MYACCOUNT_LEAFLETS_WITH_RETAILERS" + network.getServId(), null);

        if (networksWithleaflets != null) {
            viewHolder.newLeafletImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newLeafletImageView.setVisibility(View.GONE);
        }

        // A negative count hides the counter with INVISIBLE, which keeps its space in the row;
        // zero or more is shown as text, e.g. 0 shows "0".
        if (network.getCount() < 0) {
            viewHolder.counterTextView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.counterTextView.setText(network.getCount() + "");
            viewHolder.counterTextView.setVisibility(View.VISIBLE);
        }

        // The placeholder is set before the URL load so a recycled row does not keep the previous
        // retailer's thumbnail.
        viewHolder.thumbnailImageView.setImageResource(R.drawable.ic_action_view_as_list);
        Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_NETWORK_URL, network.getIconPath(),
                viewHolder.thumbnailImageView);

        return convertView;
    }

    /**
     * Toggles the favourite state of the retailer at the given position and updates only the
     * clicked icon, without notifying the adapter. v must be the favourite ImageView, and position
     * comes from its tag.
     */
    private void onFavorite(View v, int position) {

        ImageView favoriteImageView = (ImageView) v;

        Retailers network = favoriteNetworks.get(position);
        // A non-zero result is the stored row's id and is the value passed to deleteNetwork in the
        // removal branch.
        long id = NetworkTable.isNetworkExist(context, network.getServId());
        if (id == 0) {
            if (Utils.isXLarge(context)) {
                favoriteImageView.setImageResource(R.drawable.ic_large_favorite_on);
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_action_favorited);
            }
            // Adding inserts the row, reports a FAVORITE event with "1" for this server id, then
            // updates the retailer's last leaflet.
            NetworkTable.insertNetwork(context, network);
            UsersUtils.getInstance(context).nextEventWithRetailer(network.getServId(), UsersUtils.ActionCodes.FAVORITE, "1");
            // Update last leaflet
            LeafletUtils.updateLastLeaflet(context, network);
        } else {
            // Removing deletes by the id found above and reports the same event with "0" before
            // switching the icon back to the off state.
            NetworkTable.deleteNetwork(context, id);
            UsersUtils.getInstance(context).nextEventWithRetailer(network.getServId(), UsersUtils.ActionCodes.FAVORITE, "0");
            if (Utils.isXLarge(context)) {
                favoriteImageView.setImageResource(R.drawable.ic_large_favorite_off);
            } else {
                favoriteImageView.setImageResource(R.drawable.ic_action_favorite);
            }
        }

    }

    /**
     * A null list yields zero rows, so getView and getItem are not asked for any position.
     */
    @Override
    public int getCount() {
        return (favoriteNetworks == null) ? 0 : favoriteNetworks.size();
    }

    @Override
    public Object getItem(int position) {
        return favoriteNetworks.get(position);
    }

    /**
     * The position is the id, which is why hasStableIds returns false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row's tag so that rebinding does not repeat findViewById.
     */
    private static class ViewHolder {
        ImageView thumbnailImageView;
        TextView nameTextView;
        ImageView favouriteImageView;
        TextView counterTextView;
        ImageView newLeafletImageView;
    }
}
