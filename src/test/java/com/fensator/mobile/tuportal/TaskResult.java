package com.fensator.mobile.tuportal;

import com.fensator.mobile.tuportal.repository.api.asynctask.base.AsyncTaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

/** Records a task's callback; await() runs the main looper until it came. */
public class TaskResult<T> implements AsyncTaskListener<T> {
	public T value;
	public JSONObject json;
	/** The code of onFailed; null after onSuccess. */
	public Integer failed;
	private boolean done;

	@Override
	public void onSuccess(T result, JSONObject json1, JSONArray json2) {
		value = result;
		json = json1;
		done = true;
	}

	@Override
	public void onFailed(int errorCode, String errorMsg) {
		failed = errorCode;
		done = true;
	}

	public TaskResult<T> await() {
		AppDriver.waitUntil(() -> done);
		return this;
	}
}
