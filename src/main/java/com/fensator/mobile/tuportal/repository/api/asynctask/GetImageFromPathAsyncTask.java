/*
 * Loads a bitmap from a path on a background thread through Utils.getBitmap and hands it, together
 * with an optional ImageView, to a BitmapLoaderListener. A missing path, a thrown exception or a
 * null bitmap all end in onFailed with code -1.
 */
package com.fensator.mobile.tuportal.repository.api.asynctask;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.fensator.mobile.tuportal.repository.api.asynctask.base.ReversedAsyncTask;
import com.fensator.mobile.tuportal.utils.Utils;

public class GetImageFromPathAsyncTask extends ReversedAsyncTask<String, Void, Bitmap> {

	public interface BitmapLoaderListener {

		void onSuccess(Bitmap bitmap, ImageView imageView);

		void onFailed(int resultCode, String errorMessage);

	}

	private ImageView imageView;
	private BitmapLoaderListener listener;

	/**
	 * With this constructor onSuccess receives a null ImageView.
	 */
	public GetImageFromPathAsyncTask(BitmapLoaderListener listener) {
		this.listener = listener;
	}

	public GetImageFromPathAsyncTask(ImageView imageView, BitmapLoaderListener listener) {
		this.listener = listener;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Runs the decode at the lowest thread priority.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Bitmap b = null;
		if (params != null && params.length != 0) {
			String path = params[0];
			// Any exception leaves b null, which onPostExecute reports as a failure.
			try {
				b = Utils.getBitmap(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (b == null) {
				Log.w("Image path", path);
			} else {
				Log.d("Image path", path);
			}
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The listener is called without a null check, so a non-null one must be passed to the
		// constructor.
		if (result != null)
			listener.onSuccess(result, imageView);
		else
			listener.onFailed(-1, "Błąd przy wczytywaniu zdjęcia...");
		super.onPostExecute(result);
	}

}
