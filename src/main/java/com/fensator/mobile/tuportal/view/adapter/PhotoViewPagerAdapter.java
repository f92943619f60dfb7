/*
 * Pages through leaflet pages in a ViewPager, each page a zoomable CropImageView. Its bitmap is
 * loaded by a LoadLeafletPageBitmap thread started in instantiateItem. Each view carries its
 * position as its tag, which getItemPosition reports back. destroyItem clears the view and removes
 * it from the container.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.fensator.mobile.tuportal.model.LeafletPage;
import com.fensator.mobile.tuportal.utils.LoadLeafletPageBitmap;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerAdapter extends PagerAdapter
{

	private List<LeafletPage> pages = new ArrayList<>();
	private final PhotoViewAttacher.OnPhotoTapListener listener;
	/**
	 * Holds only the thread started by the latest instantiateItem call.
	 */
	private Thread getImageThread;


	public PhotoViewPagerAdapter(List<LeafletPage> pages, PhotoViewAttacher.OnPhotoTapListener listener)
	{
		this.pages = pages;
		this.listener = listener;
	}


	@Override
	public View instantiateItem(ViewGroup container, int position)
	{
		CropImageView photoView = new CropImageView(container.getContext());

		photoView.getImageView().setOnPhotoTapListener(listener);

		// The Handler is bound to the looper of the thread calling instantiateItem, the UI thread
		// for a ViewPager, and is passed to the loader.
		getImageThread = new LoadLeafletPageBitmap(pages.get(position), photoView, new Handler());
		getImageThread.start();

		photoView.setTag(position);
		photoView.setGuidelines(0);
		photoView.getImageView().setZoomable(true);
		photoView.getImageView().setZoomable2(true);

		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return photoView;
	}


	@Override
	public int getCount()
	{
		return pages.size();
	}


	@Override
	public int getItemPosition(Object object)
	{
		// Returns the stored index, which is never POSITION_NONE, so the pager keeps existing
		// pages after a data change.
		return (Integer) ((View) object).getTag();
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{

		((CropImageView) object).clear();
		container.removeView((View) object);
	}


	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
