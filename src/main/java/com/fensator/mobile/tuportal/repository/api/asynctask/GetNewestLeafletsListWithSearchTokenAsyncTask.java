/*
 * Narrows the newest-leaflets query to a search token: it adds a "searchToken" parameter to the
 * shared ones and switches the endpoint to the search address.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;

import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The newest leaflets matching a typed search token.
 */
public class GetNewestLeafletsListWithSearchTokenAsyncTask extends GetNewestLeafletsListAsyncTask {

	private String searchToken;

	public GetNewestLeafletsListWithSearchTokenAsyncTask(Context context, long from, long limit, String searchToken) {
		super(context, from, limit);
		this.searchToken = searchToken;
	}

	@Override
	protected String getSuitableRestUrl(List<NameValuePair> restParams) {
		// The token is sent as given, together with the paging, location and adult parameters.
		restParams.add(new BasicNameValuePair("searchToken", searchToken));
		return RestMetaData.REST_LEAFLETS_BY_SEARCH;
	}
}
