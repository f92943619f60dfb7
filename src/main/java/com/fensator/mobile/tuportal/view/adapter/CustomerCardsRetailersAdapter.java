/*
 * Adapts a list of Retailers to rows that show an icon and a name. It inflates item_cards_retailer
 * and keeps the row's views in a ViewHolder tag. The list starts empty through an instance
 * initializer, so getCount returns 0 until setItems supplies data. Row ids come from each
 * retailer's server id.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.Collections;
import java.util.List;

public class CustomerCardsRetailersAdapter extends BaseAdapter
{

	private List<Retailers> retailers;


	@Override
	public boolean hasStableIds()
	{
		// Ids are reported as unstable, so the list view does not use them to match rows across
		// data changes.
		return false;
	}


	{
		// The instance initializer runs before any constructor body, so the adapter is usable
		// before setItems is called.
		retailers = Collections.emptyList();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Retailers network = retailers.get(position);
		ViewHolder viewHolder;

		if (convertView == null || convertView.getTag() == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_cards_retailer, parent, false);

			viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.favorite_leaflet_company_thumbnail);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.favorite_leaflet_company_name);
			convertView.setTag(viewHolder);

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTextView.setText(network.getName());

		// The generic placeholder covers a reused row until the network icon arrives. The icon URL
		// is built from the network image base URL and the retailer's icon path.
		viewHolder.thumbnailImageView.setImageResource(R.drawable.ic_action_view_as_list);
		Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_NETWORK_URL, network.getIconPath(), viewHolder.thumbnailImageView);
		return convertView;
	}


	public void setItems(List<Retailers> retailers)
	{
		this.retailers = retailers;
	}


	@Override
	public int getCount()
	{
		return retailers.size();
	}


	@Override
	public Retailers getItem(int position)
	{
		return retailers.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		return getItem(position).getServId();
	}


	private static class ViewHolder
	{
		ImageView thumbnailImageView;
		TextView nameTextView;
	}
}
