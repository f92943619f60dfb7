/*
 * An autocomplete text field whose suggestions are Place objects; choosing one writes only the
 * place's city into the field instead of the item's toString text.
 */
package com.fensator.mobile.tuportal.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.fensator.mobile.tuportal.model.Place;

public class PlaceAutoCompleteTextView extends AutoCompleteTextView {
	
	/**
	 * The four-argument super constructor exists only from API level 21, so the lint check is
	 * silenced here.
	 */
	@SuppressLint("NewApi")
	public PlaceAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public PlaceAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaceAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaceAutoCompleteTextView(Context context) {
		super(context);
	}
	
	/**
	 * Runs when a suggestion is picked; the adapter must supply Place items or the cast throws
	 * ClassCastException.
	 */
	@Override 
	protected CharSequence convertSelectionToString(Object selectedItem) {
		Place place = (Place) selectedItem;
		return place.getCity();
	}

}
