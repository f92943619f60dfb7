/*
 * Shows leaflet pages as list rows, each holding a small page thumbnail and its number counted
 * from 1. As the attached scroll listener, it also cancels image loads for rows that leave the
 * screen. getView records in lazyLoad which ImageView each position was bound to. onScroll
 * compares the new first visible position with lastFirstVisibleItem to find the positions that
 * scrolled out, then cancels their pending ImageLoader tasks.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JumpToPageAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{

	private List<LeafletPage> pages;
	/**
	 * Maps a position to the ImageView last bound for it. An entry is removed when its load is
	 * cancelled.
	 */
	private Map<Integer, ImageView> lazyLoad;

	/**
	 * First visible position seen by the previous onScroll call.
	 */
	int lastFirstVisibleItem = 0;

	@LayoutRes
	private static final int resId = R.layout.item_page_jump;


	public JumpToPageAdapter(List<LeafletPage> objects)
	{
		pages = objects;
		lazyLoad = new HashMap<>();
	}


	@Override
	public int getCount()
	{
		return pages.size();
	}


	@Override
	public LeafletPage getItem(int position)
	{
		return pages.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		return getItem(position).getServId();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null || convertView.getTag() == null)
		{
			holder = new ViewHolder();

			convertView = inflater.inflate(resId, parent, false);

			holder.page = (ImageView) convertView.findViewById(R.id.leafletPage);
			holder.number = (TextView) convertView.findViewById(R.id.pageNumber);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// When a position is bound again, the load still pending on its recorded view is cancelled
		// before the new view is recorded.
		if (lazyLoad.containsKey(position))
		{
			ImageLoader.getInstance().cancelDisplayTask(lazyLoad.remove(position));
		}
		lazyLoad.put(position, holder.page);

		// Requests the reduced image variant of the page, resolved against the page image base
		// URL.
		ImageLoader.getInstance().displayImage(RestMetaData.REST_IMAGES_PAGE_URL + Utils.getSmallImage(getItem(position).getImageUrl()), holder.page);

		holder.number.setText(Integer.toString(position + 1));
		return convertView;
	}


	private class ViewHolder
	{

		public ImageView page;
		public TextView number;


		public ViewHolder()
		{
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Cancel pending image loads for items that have scrolled out of view
		if (lastFirstVisibleItem < firstVisibleItem)
		{
			// Scrolling down: positions from the old first up to just before the new first have
			// left the top. For example, when the first goes from 3 to 5, positions 3 and 4 are
			// cancelled.
			for (int i = lastFirstVisibleItem; i < firstVisibleItem; i++)
			{
				ImageView page = lazyLoad.remove(i);
				if (page != null)
				{
					ImageLoader.getInstance().cancelDisplayTask(page);
				}
			}
			lastFirstVisibleItem = firstVisibleItem;
		}
		else if (lastFirstVisibleItem > firstVisibleItem)
		{
			// Scrolling up: positions from the new bottom edge up to the old bottom edge have
			// left. For example, with 4 rows visible and the first going from 5 to 3, positions 7
			// and 8 are cancelled.
			for (int i = firstVisibleItem + visibleItemCount; i < lastFirstVisibleItem + visibleItemCount; i++)
			{
				ImageView page = lazyLoad.remove(i);
				if (page != null)
				{
					ImageLoader.getInstance().cancelDisplayTask(page);
				}
			}
		}
		lastFirstVisibleItem = firstVisibleItem;
	}
}
