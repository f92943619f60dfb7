/*
 * Drives the settings list. getCount and getItem follow the titles list, and getView reads the
 * descriptions entry at the same index. A row layout is inflated only when the list offers no
 * recycled view.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;

import java.util.List;

/**
 * One row per setting: its title and its current value, read from the two parallel lists.
 */
public class SettingsAdapter extends BaseAdapter
{

	private Context context;
	private List<String> titles;
	private List<String> descriptions;


	public SettingsAdapter(Context context, List<String> titles, List<String> descriptions)
	{
		this.context = context;
		this.titles = titles;
		this.descriptions = descriptions;
	}


	@Override
	public int getCount()
	{
		// The row count comes from titles alone, so descriptions needs at least as many entries or
		// getView throws IndexOutOfBoundsException.
		return titles.size();
	}


	@Override
	public String getItem(int position)
	{
		return titles.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so an id names a row slot and not a particular setting.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Both texts are set on every call, because a recycled row still holds the values of
			// the setting it showed before.
			convertView = LayoutInflater.from(context).inflate(R.layout.settings_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.settings_item_title)).setText(titles.get(position));
		((TextView) convertView.findViewById(R.id.settings_item_value)).setText(descriptions.get(position));
		return convertView;
	}
}
