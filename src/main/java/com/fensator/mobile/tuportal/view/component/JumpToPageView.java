/*
 * A grid view that takes a JumpToPageAdapter and installs it both as its list adapter and as its
 * scroll listener; show and hide switch its visibility between visible and gone.
 */
package com.fensator.mobile.tuportal.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.fensator.mobile.tuportal.view.adapter.JumpToPageAdapter;

public class JumpToPageView extends GridView{

    JumpToPageAdapter adapter;
	
	public JumpToPageView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}
	public JumpToPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JumpToPageView(Context context) {
		super(context);
	}
	
	/**
	 * Overload resolution picks this only for arguments typed as JumpToPageAdapter, so a plain
	 * ListAdapter still goes straight to GridView.setAdapter and gets no scroll listener.
	 */
	public void setAdapter(JumpToPageAdapter adapter){
		this.adapter = adapter;
		super.setAdapter(this.adapter);
		setOnScrollListener(this.adapter);
	}
	
	public void hide(){
		setVisibility(GONE);
	}
	
	public void show(){
		setVisibility(VISIBLE);
	}
}
