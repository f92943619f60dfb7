package com.fensator.mobile.tuportal.repository.api.asynctask.base;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AsyncTask with its own pool that runs the most recently queued task first (LIFO), so the
 * latest request (e.g. the list the user just opened) does not wait behind older ones.
 */
public abstract class ReversedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final int POOL_SIZE = 4;

	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1,
			TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {

				@Override
				public boolean offer(Runnable runnable) {
					return super.offerFirst(runnable);
				}

			});

}
