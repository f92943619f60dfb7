package com.fensator.mobile.tuportal.repository.api.asynctask.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask listener interface.
 * 
 */

public interface AsyncTaskListener<T> {

	/**
	 * Delivers the typed result together with a JSON object and a JSON array.
	 */
	void onSuccess(T result, JSONObject json1, JSONArray json2);

	void onFailed(final int errorCode, final String errorMsg);
}
