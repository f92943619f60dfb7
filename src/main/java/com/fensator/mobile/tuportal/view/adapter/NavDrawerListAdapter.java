/*
 * Supplies an ExpandableListView with the drawer sections as groups and their items as children.
 * Every call reads the shared sections list, which is never copied. Group rows show the section's
 * title resource. Child rows show the item title and either a local drawable or, for categories,
 * an image loaded from a URL. Ids are plain positions.
 */
package com.fensator.mobile.tuportal.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensator.mobile.tuportal.R;
import com.fensator.mobile.tuportal.model.DrawerItem;
import com.fensator.mobile.tuportal.model.DrawerSection;
import com.fensator.mobile.tuportal.repository.api.RestMetaData;
import com.fensator.mobile.tuportal.utils.Utils;

import java.util.List;

/**
 * Drawer groups are the sections, children their items; reads the sections' live item lists, so
 * notifyDataSetChanged shows changed categories.
 */
public class NavDrawerListAdapter extends BaseExpandableListAdapter
{

	private Context context;
	private List<DrawerSection> sections;


	public NavDrawerListAdapter(Context context, List<DrawerSection> sections)
	{
		this.context = context;
		this.sections = sections;
	}


	@Override
	public int getGroupCount()
	{
		return sections.size();
	}


	@Override
	public int getChildrenCount(int groupPosition)
	{
		// The count is asked of the section on every call, so a section must already hold its
		// items when the list lays it out.
		return sections.get(groupPosition).getSize();
	}


	@Override
	public DrawerSection getGroup(int groupPosition)
	{
		return sections.get(groupPosition);
	}


	@Override
	public DrawerItem getChild(int groupPosition, int childPosition)
	{
		return sections.get(groupPosition).getItem(childPosition);
	}


	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}


	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are positions within their own group, so children of different groups share
		// ids; the first item of every group is 0.
		return childPosition;
	}


	@Override
	public boolean hasStableIds()
	{
		// With position-based ids, the list cannot keep expansion or selection tied to an item
		// when the sections change.
		return false;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A row is inflated only when no recycled one is offered, and the title is set on
			// every call because a recycled row still shows its earlier group.
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.drawer_group_title)).setText(getGroup(groupPosition).getTitleResource());
		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		DrawerItem item = getChild(groupPosition, childPosition);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.drawer_item_icon);
		((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());

		// Server categories have no drawable; their icon comes from the category image URL.
		if (item.isCategory())
		{
			// The icon is cleared first so a recycled row does not show the previous item's icon
			// while the URL image loads.
			icon.setImageDrawable(null);
			Utils.loadCategoryImageFromUrlInto(RestMetaData.REST_IMAGES_CATEGORY_URL, item.getThumbnailUrl(), icon);
		}
		else
		{
			// A non-category item shows the drawable resource it carries.
			icon.setImageResource(item.getDrawableId());
		}
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child row, category or not, can be clicked.
		return true;
	}
}
