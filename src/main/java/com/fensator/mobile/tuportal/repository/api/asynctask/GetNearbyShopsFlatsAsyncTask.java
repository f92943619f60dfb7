/*
 * Performs the same nearby-shops lookup as its parent but sends it to the improved-leaflet
 * endpoint returned by getUrl, inheriting all parsing and callbacks.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;

import com.fensator.mobile.tuportal.repository.api.RestMetaData;

public class GetNearbyShopsFlatsAsyncTask extends GetNearbyShopsAsyncTask {

    public GetNearbyShopsFlatsAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        return RestMetaData.REST_NEARBYSHOPS_VIA_IMPROVED_LEAFLET;
    }
}
