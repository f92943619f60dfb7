package com.fensator.mobile.tuportal.view.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width footer rows below the items. setAdapter wraps the given adapter, so
 * item positions stay the same and the footer cells come after them.
 */
public class GridViewWithHeaderAndFooter extends GridView
{

	private final List<FooterInfo> footers = new ArrayList<>();
	private ListAdapter originalAdapter;


	public GridViewWithHeaderAndFooter(Context context)
	{
		super(context);
	}


	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}


	public void addFooterView(View view, Object data, boolean isSelectable)
	{
		FooterInfo info = new FooterInfo();
		info.container = new FullWidthLayout(getContext());
		info.container.addView(view);
		info.data = data;
		info.isSelectable = isSelectable;
		footers.add(info);
		if (originalAdapter != null)
		{
			setAdapter(originalAdapter);
		}
	}


	@Override
	public void setAdapter(ListAdapter adapter)
	{
		originalAdapter = adapter;
		super.setAdapter(adapter == null || footers.isEmpty() ? adapter : new FooterAdapter(adapter));
	}


	private int getColumns()
	{
		return Math.max(1, getNumColumns());
	}


	private static class FooterInfo
	{
		FrameLayout container;
		Object data;
		boolean isSelectable;
	}


	/**
	 * Measures itself as wide as the grid, so a footer in the first column spans the whole row.
	 */
	private class FullWidthLayout extends FrameLayout
	{

		FullWidthLayout(Context context)
		{
			super(context);
		}


		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			GridView grid = GridViewWithHeaderAndFooter.this;
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}


	/**
	 * Fills a row after its last item or its footer. It is as high as the cell before it, because
	 * the grid starts the next row below the last cell of a row.
	 */
	private class EmptyCell extends View
	{

		EmptyCell(Context context)
		{
			super(context);
		}


		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int index = indexOfChild(this);
			View previous = index > 0 ? GridViewWithHeaderAndFooter.this.getChildAt(index - 1) : null;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), previous != null ? previous.getMeasuredHeight() : 0);
		}
	}


	/**
	 * The items, then empty cells up to the end of their last row, then one row per footer: the
	 * footer in the first cell and empty cells after it.
	 */
	private class FooterAdapter extends BaseAdapter
	{

		private final ListAdapter adapter;


		FooterAdapter(ListAdapter adapter)
		{
			this.adapter = adapter;
		}


		private int getItemRows()
		{
			int columns = getColumns();
			return (adapter.getCount() + columns - 1) / columns;
		}


		/**
		 * The footer at this position, or null for an item or an empty cell.
		 */
		private FooterInfo getFooter(int position)
		{
			int cell = position - getItemRows() * getColumns();
			return cell >= 0 && cell % getColumns() == 0 ? footers.get(cell / getColumns()) : null;
		}


		@Override
		public int getCount()
		{
			return (getItemRows() + footers.size()) * getColumns();
		}


		@Override
		public Object getItem(int position)
		{
			if (position < adapter.getCount())
			{
				return adapter.getItem(position);
			}
			FooterInfo footer = getFooter(position);
			return footer != null ? footer.data : null;
		}


		@Override
		public long getItemId(int position)
		{
			return position < adapter.getCount() ? adapter.getItemId(position) : -1;
		}


		@Override
		public boolean hasStableIds()
		{
			return adapter.hasStableIds();
		}


		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}


		@Override
		public boolean isEnabled(int position)
		{
			if (position < adapter.getCount())
			{
				return adapter.isEnabled(position);
			}
			FooterInfo footer = getFooter(position);
			return footer != null && footer.isSelectable;
		}


		@Override
		public int getViewTypeCount()
		{
			return adapter.getViewTypeCount();
		}


		@Override
		public int getItemViewType(int position)
		{
			return position < adapter.getCount() ? adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (position < adapter.getCount())
			{
				return adapter.getView(position, convertView, parent);
			}
			FooterInfo footer = getFooter(position);
			if (footer != null)
			{
				return footer.container;
			}
			return new EmptyCell(parent.getContext());
		}


		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			adapter.registerDataSetObserver(observer);
		}


		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
