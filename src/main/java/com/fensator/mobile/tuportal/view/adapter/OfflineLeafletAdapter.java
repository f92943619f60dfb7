/*
 * Shows the leaflet list from data saved on the device. Regular thumbnails are read from the app
 * data folder on a background thread and faded in. When no bitmap comes from the saved file, it
 * falls back to the network load of LeafletsAdapter.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.animation.Animator;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fensator.mobile.tuportal.model.Leaflet;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

public class OfflineLeafletAdapter extends LeafletsAdapter
{

	public OfflineLeafletAdapter(Context context, List<Leaflet> leaflets, FragmentManager fragmentManager)
	{
		super(context, leaflets, fragmentManager);
	}


	@Override
	protected void loadRegularLeafletImage(final Leaflet leaflet, final ImageView imageView)
	{
		new Thread(new Runnable()
		{
			Bitmap bitmap;

			@Override
			public void run()
			{
				// The path joins the leaflet's server id and _miniatura.jpg under images/leaflets
				// in the app data folder.
				bitmap = Utils.getBitmap(Utils.getAppDataPath(imageView.getContext()) + "/images/leaflets/" + leaflet.getServId() + "_miniatura.jpg");
				// The file is read off the UI thread, and post hands the result back to the view's
				// UI thread before the view is touched.
				imageView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (bitmap != null)
						{
							// Alpha starts at 0 and animates to 1 over 200 ms; onAnimationEnd sets
							// 1 again so the view ends fully opaque.
							imageView.setAlpha(0f);
							imageView.setImageBitmap(bitmap);
							imageView.animate()
									.alpha(1f)
									.setDuration(200)
									.setListener(new Animator.AnimatorListener()
									{
										@Override
										public void onAnimationStart(Animator animation)
										{

										}


										@Override
										public void onAnimationRepeat(Animator animation)
										{

										}


										@Override
										public void onAnimationEnd(Animator animation)
										{
											imageView.setAlpha(1f);
										}


										@Override
										public void onAnimationCancel(Animator animation)
										{

										}
									})
									.start();
						}
						else
						{
							Utils.loadImageFromUrlInto(RestMetaData.REST_IMAGES_PAGE_URL, leaflet.getThumbnailUrl(), imageView);
						}
					}
				});
			}
		}).start();
	}
}
