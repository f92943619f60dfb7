/*
 * Keeps all of the LeafletsAdapter list behaviour and changes only what a tap on a row's nearby
 * label does. That tap goes to LeafletUtils.onNearbyFlatsClick with the same context and fragment
 * manager.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.utils.LeafletUtils;

import java.util.List;

public class FlatsAdapter extends LeafletsAdapter
{

	public FlatsAdapter(Context context, List<Leaflet> leaflets, FragmentManager fragmentManager)
	{
		super(context, leaflets, fragmentManager);
	}


	@Override
	protected void onNearbyClick(View v, Leaflet leaflet)
	{
		LeafletUtils.onNearbyFlatsClick(v, leaflet, getContext(), getFragmentManager());
	}
}
