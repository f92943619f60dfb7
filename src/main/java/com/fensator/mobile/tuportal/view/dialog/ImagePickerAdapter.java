/*
 * Feeds a list or grid with one image per stored path, in the order of the given list. getView
 * loads the Bitmap for a row's path through Utils.getBitmap, shows it, and stores that same Bitmap
 * as the image view's tag. The one click listener passed in can then tell which image was tapped
 * from the clicked view alone.
 */
package com.fensator.mobile.tuportal.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

/**
 * One image per stored path. Each image's view holds its Bitmap as tag, which the click listener
 * reads.
 */
public class ImagePickerAdapter extends BaseAdapter {

	private List<String> bitmapPaths;
	private View.OnClickListener onClickListener;
	private Context context;

	public ImagePickerAdapter(List<String> bitmapPaths, View.OnClickListener onClickListener, Context context) {
		this.bitmapPaths = bitmapPaths;
		this.onClickListener = onClickListener;
		this.context = context;
	}

	@Override
	public int getCount() {
		return bitmapPaths.size();
	}

	@Override
	public String getItem(int position) {
		return bitmapPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the path list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a convertView is reused as it is, so the image, tag and listener
		// below are set on every call, not only when inflating.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_picker_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_picker_item_image);
		Bitmap bitmap = Utils.getBitmap(getItem(position));
		imageView.setImageBitmap(bitmap);
		imageView.setTag(bitmap);
		imageView.setOnClickListener(onClickListener);
		return convertView;
	}
}
