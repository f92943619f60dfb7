/*
 * Backs an auto-complete field with remote place suggestions. The filter runs the blocking place
 * search, and publishResults replaces the adapter contents with the places found. Each row shows
 * the place's description, and choosing a row puts that place's city into the text field.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fensator.mobile.tuportal.model.Place;
import com.fensator.mobile.tuportal.repository.api.asynctask.PlacesAutoCompleteTask;

import java.util.List;

/**
 * Place suggestions from the place search for the typed text; a picked place fills in its city.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<Place>
{

	public PlacesAutoCompleteAdapter(Context context)
	{
		super(context, android.R.layout.simple_dropdown_item_1line);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base row is the TextView of simple_dropdown_item_1line, and its text is overwritten
		// because ArrayAdapter would otherwise show Place.toString.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getDescription());
		return view;
	}


	@Override
	public Filter getFilter()
	{
		return filter;
	}


	private final Filter filter = new Filter()
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// Runs on the filter's own thread, so the blocking search is allowed here.
			FilterResults results = new FilterResults();
			if (constraint != null)
			{
				// Empty text or a failed search returns an empty list rather than null, so count
				// becomes 0 and the dropdown clears.
				List<Place> places = PlacesAutoCompleteTask.autocomplete(constraint.toString());
				results.values = places;
				results.count = places.size();
			}
			return results;
		}


		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			clear();
			if (results.values != null)
			{
				addAll((List<Place>) results.values);
			}
		}


		@Override
		public CharSequence convertResultToString(Object resultValue)
		{
			// This is the text written into the field after a pick: the city, not the description
			// shown in the row.
			return ((Place) resultValue).getCity();
		}
	};
}
