/*
 * Narrows the newest-leaflets query to one category: it adds a "category" parameter to the shared
 * ones and switches the endpoint to the by-category address.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.content.Context;

import com.fensator.mobile.tuportal.repository.api.RestMetaData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The newest leaflets of one category, by the category name.
 */
public class GetNewestLeafletsListFromCategoryAsyncTask extends GetNewestLeafletsListAsyncTask {

	private String category;

	public GetNewestLeafletsListFromCategoryAsyncTask(Context context, long from, long limit, String category) {
		super(context, from, limit);
		this.category = category;
	}

	@Override
	protected String getSuitableRestUrl(List<NameValuePair> restParams) {
		// Appended after from, limit, location and isAdult, so the request carries all of them.
		restParams.add(new BasicNameValuePair("category", category));
		return RestMetaData.REST_LEAFLETS_BY_CATEGORY;
	}
}
