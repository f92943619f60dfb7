/*
 * A thread that loads one leaflet page bitmap, first from app storage and otherwise from the
 * page-image server, then posts it through a Handler to be set on the CropImageView; interrupting
 * the thread removes any pending post.
 */
package com.fensator.mobile.tuportal.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.edmodo.cropper.CropImageView;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadLeafletPageBitmap extends Thread {

	private Handler handler;
	private LeafletPage leafletPage;
	private CropImageView imageView;
	private Bitmap image;
	
	public LoadLeafletPageBitmap(LeafletPage leafletPage, CropImageView imageView, Handler handler) {
		this.handler =handler;
		this.leafletPage = leafletPage;
		this.imageView = imageView;
	}
	
	@Override
	public void run() {
		String imageUrl = leafletPage.getImageUrl();
		
		if (!TextUtils.isEmpty(imageUrl)) {
			
			String appDataPath =  Utils.getAppDataPath(this.imageView.getContext());
			
			if (Utils.isSdCardReadable() &&  appDataPath != null) {
				image = Utils.getBitmap(appDataPath + "/images/leaflets/" + imageUrl);
				
				if (image == null) {					
					// A missing or unreadable local file falls back to a synchronous load from the
					// server URL.
					image = ImageLoader.getInstance().loadImageSync(RestMetaData.REST_IMAGES_PAGE_URL + imageUrl);
				}
				
				
				// Nothing is posted when the URL is empty, storage is unreadable or the load was
				// interrupted.
				if (!isInterrupted()) handler.post(showImageRunnable);
			}			
		}
		
	}
	
	private Runnable showImageRunnable = new Runnable() {
		@Override
		public void run() {
			imageView.setImageBitmap(image);
			// Dropping the reference after display lets the bitmap be freed along with the view.
			image = null;
		}
	};
	
	@Override
	public void interrupt() {
		// Removing the posted runnable covers an interrupt that comes after the post but before
		// the runnable has run, which the isInterrupted check alone cannot stop.
		handler.removeCallbacks(showImageRunnable);
		super.interrupt();
	}

	

}
