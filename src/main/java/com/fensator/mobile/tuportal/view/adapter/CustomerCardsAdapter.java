/*
 * Binds a list of CustomerCard objects to list rows, each showing a retailer logo and the card
 * name. getView inflates item_card, keeps its two child views in a ViewHolder stored as the row
 * tag, then fills them and resizes the logo from the screen width on every bind. setItems swaps
 * the backing list and notifies observers so the list redraws.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.CustomerCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CustomerCardsAdapter extends BaseAdapter
{

	private List<CustomerCard> cards;


	public CustomerCardsAdapter(List<CustomerCard> cards)
	{
		this.cards = cards;
	}


	@Override
	public int getCount()
	{
		return cards.size();
	}


	@Override
	public CustomerCard getItem(int position)
	{
		return cards.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// The card's own id field is used as the row id.
		return getItem(position).id;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A view without a holder tag is inflated fresh, because the else branch casts the tag to
		// ViewHolder.
		if (convertView == null || convertView.getTag() == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_card, parent, false);

			viewHolder.retailerLogo = (ImageView) convertView.findViewById(R.id.retailer_logo);
			viewHolder.cardName = (TextView) convertView.findViewById(R.id.card_name);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CustomerCard customerCard = getItem(position);

		// The placeholder goes in first so a reused row doesn't keep showing the previous card's
		// logo while ImageLoader fetches the new one.
		viewHolder.retailerLogo.setImageResource(R.drawable.ic_action_picture);

		ImageLoader.getInstance().displayImage(customerCard.retailerLogoPath, viewHolder.retailerLogo);
		viewHolder.cardName.setText(customerCard.name);

		// Scale the logo by the fractional part of the screen width measured in 200px units
		double widthPixels = parent.getContext().getResources().getDisplayMetrics().widthPixels;
		double screenRatio = widthPixels / 200.0;

		// The factor is 1 plus the fractional part of width/200, so it lies in [1, 2). A 1080 px
		// screen gives 5.4, factor 1.4, logo 210 x 168. A 720 px screen gives 3.6, factor 1.6,
		// logo 240 x 192. An exact multiple such as 800 px gives the base 150 x 120.
		int mWidth = (int) (150 * (screenRatio - Math.floor(screenRatio) + 1));
		int mHeight = (int) (120 * (screenRatio - Math.floor(screenRatio) + 1));

		ViewGroup.LayoutParams params = viewHolder.retailerLogo.getLayoutParams();
		params.height = mHeight;
		params.width = mWidth;
		viewHolder.retailerLogo.setLayoutParams(params);

		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}


	public void setItems(List<CustomerCard> items)
	{
		this.cards = items;
		notifyDataSetChanged();
	}


	private static class ViewHolder
	{
		ImageView retailerLogo;
		TextView cardName;
	}
}
