/*
 * Queries the retailers of one shopping center instead of those around the user. It replaces the
 * base parameters with only the mall id and the adult flag, and sends them to the mall-retailers
 * endpoint.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;

import com.fensator.mobile.tuportal.model.Retailers;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The retailers of one shopping center, each with its count of leaflets.
 */
public class GetShoppingCenterRetailersWithLeafletsCountAsyncTask extends GetRetailersWithLeafletsCountAsyncTask {
    private long shoppingCenterServerId;

    public GetShoppingCenterRetailersWithLeafletsCountAsyncTask(Context context, AsyncTaskListener<Map<Retailers, Integer>> listener,
            long shoppingCenterServerId, boolean adult) {
        super(context, listener, adult);
        this.shoppingCenterServerId = shoppingCenterServerId;
    }

    @Override
    protected String addRestParams(List<NameValuePair> param) {
        // No location or range is sent, so results depend only on the mall id and the adult flag.
        param.add(new BasicNameValuePair("mallId", shoppingCenterServerId + ""));
        param.add(new BasicNameValuePair("isAdult", Boolean.toString(adult)));
        return RestMetaData.REST_SHOPPING_CENTER_RETAILERS;
    }
}
