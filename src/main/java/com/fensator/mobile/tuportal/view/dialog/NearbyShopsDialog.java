package com.fensator.mobile.tuportal.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.Shop;
import com.fensator.mobile.tuportal.view.adapter.NearbyShopsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops of a leaflet's retailer near the user; tapping a shop with a place id shows its
 * opening hours (NearbyShopsAdapter).
 */
public class NearbyShopsDialog extends DialogFragment {

	private Context context;
	private List<Shop> shops = new ArrayList<Shop>();

	public static NearbyShopsDialog newInstance(Context context, List<Shop> shops) {
		NearbyShopsDialog dialog = new NearbyShopsDialog();
		dialog.context = context;
		dialog.shops = shops;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Shop is not Parcelable, so the fields are kept across recreation instead of arguments.
		setRetainInstance(true);
		NearbyShopsAdapter adapter = new NearbyShopsAdapter(context, R.layout.nearby_shops_item, shops.toArray(new Shop[shops.size()]));
		return new AlertDialog.Builder(getActivity())
				.setTitle("Najbliższe sklepy")
				.setAdapter(adapter, null)
				.setPositiveButton("Zamknij", null)
				.create();
	}
}
