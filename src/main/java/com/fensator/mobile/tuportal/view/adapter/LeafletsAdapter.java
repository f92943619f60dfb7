/*
 * Builds the main leaflet list, where each Leaflet becomes one of four row kinds: an ad banner, a
 * TYPE_AD_CENEO row that opens a link, or a promoted or regular leaflet. Promoted and regular rows
 * show dates, description, page count, a read tick and a nearby-shops label. getItemViewType picks
 * the kind, getLayoutId and getViewHolder pick its layout and views, and getView fills them. The
 * two shared click listeners are created once in the constructor and read their data from view
 * tags. Subclasses change behaviour through onNearbyClick and loadRegularLeafletImage.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.DateUtils;
import com.fensator.mobile.tuportal.utils.LeafletUtils;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

public class LeafletsAdapter extends BaseAdapter
{

	/**
	 * Shared by every regular row; it finds the leaflet from the Integer position stored as the
	 * label's tag.
	 */
	protected View.OnClickListener onNearbyClickListener;
	/**
	 * Shared by every ad row; it reads the Leaflet stored as the clicked view's tag.
	 */
	protected View.OnClickListener onAdClickListener;

	/**
	 * Type values 1 to 4 all fall below the count of 5 from getViewTypeCount, as the framework
	 * needs view types in 0..count-1.
	 */
	private static final int TYPE_AD = 1;
	private static final int TYPE_PROMOTED = 2;
	private static final int TYPE_REGULAR = 3;
	private static final int TYPE_AD_CENEO = 4;

	private List<Leaflet> leaflets;
	private LayoutInflater mInflater;
	private FragmentManager fragmentManager;

	private Context context;


	protected FragmentManager getFragmentManager()
	{
		return fragmentManager;
	}


	public LeafletsAdapter(Context context, List<Leaflet> leaflets, FragmentManager fragmentManager)
	{
		this.context = context;
		this.leaflets = leaflets;
		this.fragmentManager = fragmentManager;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		createListeners();
	}


	protected Context getContext()
	{
		return context;
	}



	private void createListeners()
	{
		createAdClickListener();
		createNearbyClickListener();
	}


	private void createAdClickListener()
	{
		onAdClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Leaflet leaflet = (Leaflet) v.getTag();
				// The ad opens only when it has an id of at least 1 and a click URL that is not
				// null, not the text "null" and not empty.
				if (!(leaflet.getAdId() < 1 || leaflet.getOnClickAdUrl() == null || leaflet.getOnClickAdUrl().equals("null") || leaflet.getOnClickAdUrl()
						.equals("")))
				{
					LeafletUtils.onAdClicked(leaflet, context);
				}

			}
		};
	}


	private void createNearbyClickListener()
	{
		onNearbyClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label is disabled before handling, which blocks further taps on it. Nothing
				// in this class enables it again.
				v.setEnabled(false);
				onNearbyClick(v, leaflets.get((int) v.getTag()));
			}
		};
	}


	@Override
	public int getCount()
	{
		return leaflets == null ? 0 : leaflets.size();
	}


	@Override
	public Leaflet getItem(int position)
	{
		return leaflets.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		Leaflet model = leaflets.get(position);
		// A null entry gets the id -1.
		return model != null ? model.getID() : -1;
	}


	@Override
	public int getViewTypeCount()
	{
		return 5;
	}


	@Override
	public int getItemViewType(int position)
	{
		Leaflet leaflet = leaflets.get(position);
		// The flags are checked in this order, so TYPE_AD_CENEO wins over every other flag. A
		// leaflet flagged as both ad and promoted becomes TYPE_AD.
		return leaflet.isCeneoAd() ? TYPE_AD_CENEO : leaflet.isAd() ? TYPE_AD : leaflet.isPromoted() ? TYPE_PROMOTED : TYPE_REGULAR;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final int type = getItemViewType(position);
		final Leaflet model = leaflets.get(position);
		ViewHolder viewHolder;

		if (convertView == null || convertView.getTag() == null)
		{
			convertView = mInflater.inflate(getLayoutId(type), parent, false);
			viewHolder = getViewHolder(convertView, type);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		switch (type)
		{
			case TYPE_AD:
				// Ads without a usable click URL get no listener, so a reused banner doesn't keep
				// the previous ad's click target.
				if (model.getOnClickAdUrl() == null || TextUtils.isEmpty(model.getOnClickAdUrl()) || model.getOnClickAdUrl().equals("null"))
				{
					viewHolder.thumbnailImageView.setOnClickListener(null);
				}
				else
				{
					viewHolder.thumbnailImageView.setTag(model);
					viewHolder.thumbnailImageView.setOnClickListener(onAdClickListener);
				}
				viewHolder.thumbnailImageView.setImageResource(R.drawable.ic_action_view_as_list);
				Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_AD, model.getThumbnailUrl(), viewHolder.thumbnailImageView);
				break;
			case TYPE_AD_CENEO:
				// A new listener is created on each bind so that it captures this row's model and
				// opens its URL with an ACTION_VIEW intent.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()));
						context.startActivity(browserIntent);
					}
				});
				break;
			case TYPE_PROMOTED:
			case TYPE_REGULAR:
			default:
				viewHolder.expirationTextView.setText(DateUtils.getSinceToDates(model));
				viewHolder.networkNameTextView.setText(model.getDescription());

				if (model.isWasReaded())
				{
					viewHolder.tickImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.tickImageView.setVisibility(View.GONE);
				}
				viewHolder.numberOfPages.setText(Integer.toString(model.getPages()));

				// The label stores the position, not the Leaflet; onNearbyClickListener looks that
				// position up in the current list when the label is tapped.
				viewHolder.nearbyTextView.setTag(position);
				viewHolder.nearbyTextView.setOnClickListener(onNearbyClickListener);
				// The placeholder goes in first so the old thumbnail doesn't stay in a reused row
				// while the new one loads.
				viewHolder.thumbnailImageView.setImageResource(R.drawable.ic_action_view_as_list);
				loadRegularLeafletImage(model, viewHolder.thumbnailImageView);

				break;
		}

		return convertView;
	}


	/**
	 * Hook for subclasses; the base version loads the thumbnail over the network from the page
	 * image base URL.
	 */
	protected void loadRegularLeafletImage(Leaflet leaflet, ImageView imageView)
	{
		Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_PAGE_URL, leaflet.getThumbnailUrl(), imageView);
	}


	/**
	 * TYPE_PROMOTED, TYPE_REGULAR and any other value share the standard leaflet layout.
	 */
	private int getLayoutId(int type)
	{
		int i;
		switch (type)
		{
			case TYPE_AD:
				i = R.layout.item_leaflet_list_advertisement;
				break;
			case TYPE_AD_CENEO:
				i = R.layout.item_leaflet_list_partner_ceneo;
				break;
			case TYPE_PROMOTED:
			case TYPE_REGULAR:
			default:
				i = R.layout.item_leaflet_list;
				break;
		}
		return i;

	}


	/**
	 * Ad rows look up only the banner image. Every other type, including TYPE_AD_CENEO through the
	 * default branch, looks up the six views of the standard leaflet row.
	 */
	private ViewHolder getViewHolder(View convertView, int type)
	{
		ViewHolder viewHolder = new ViewHolder();

		switch (type)
		{
			case TYPE_AD:
				viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.leaflet_list_banner_advertisement_image);
				break;
			case TYPE_PROMOTED:
			case TYPE_REGULAR:
			default:
				viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.favorite_list_image);
				viewHolder.tickImageView = (ImageView) convertView.findViewById(R.id.readed_tick_image);
				viewHolder.networkNameTextView = (TextView) convertView.findViewById(R.id.leaflet_list_network_name);
				viewHolder.expirationTextView = (TextView) convertView.findViewById(R.id.favorite_expiration);
				viewHolder.nearbyTextView = (TextView) convertView.findViewById(R.id.nearby_shops);
				viewHolder.numberOfPages = (TextView) convertView.findViewById(R.id.number_of_pages_text);
				break;
		}

		return viewHolder;
	}


	/**
	 * Default nearby handling; FlatsAdapter overrides it.
	 */
	protected void onNearbyClick(View v, Leaflet leaflet)
	{
		LeafletUtils.onNearbyClick(v, leaflet, context, fragmentManager);
	}

	private static class ViewHolder
	{
		ImageView tickImageView;
		TextView networkNameTextView;
		TextView expirationTextView;
		TextView nearbyTextView;
		TextView numberOfPages;
		ImageView thumbnailImageView;
	}

}
