package com.fensator.mobile.tuportal.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes while locked, e.g. while the crop frame is shown. setCurrentItem
 * still works.
 */
public class PhotoViewPager extends ViewPager
{

	private boolean locked;


	public PhotoViewPager(Context context)
	{
		super(context);
	}


	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !locked && super.onInterceptTouchEvent(ev);
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return !locked && super.onTouchEvent(ev);
	}
}
