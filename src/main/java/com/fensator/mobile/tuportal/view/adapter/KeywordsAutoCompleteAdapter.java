/*
 * Feeds an auto-complete field with stored keywords. The filter queries KeywordsTable on its
 * worker thread for the typed prefix, then publishResults replaces the adapter's whole contents
 * with that result.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.fensator.mobile.tuportal.repository.database.KeywordsTable;

import java.util.List;

/**
 * Search suggestions: the stored keywords starting with the typed text.
 */
public class KeywordsAutoCompleteAdapter extends ArrayAdapter<String>
{

	public KeywordsAutoCompleteAdapter(Context context)
	{
		super(context, android.R.layout.simple_dropdown_item_1line);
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
			FilterResults results = new FilterResults();
			// A null constraint, as when the field is cleared, leaves values null, so
			// publishResults only empties the list.
			if (constraint != null)
			{
				// performFiltering runs on the Filter's worker thread, so this database query does
				// not block the UI.
				List<String> keywords = KeywordsTable.getKeywords(getContext(), constraint.toString());
				results.values = keywords;
				results.count = keywords.size();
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
				addAll((List<String>) results.values);
			}
		}
	};
}
