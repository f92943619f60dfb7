/*
 * Callback for asynchronous requests: onSuccess gets the typed result plus raw JSON; onFailed gets
 * an error code and message.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask listener interface.
 * 
 */

public interface AsyncTaskListener<T> {

	void onSuccess(T result, JSONObject jsonObject, JSONArray jsonArray);

	void onFailed(final int errorCode, final String errorMsg);
}
