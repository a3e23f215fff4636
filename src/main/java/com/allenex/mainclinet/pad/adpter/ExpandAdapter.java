/*
 * Feeds an expandable list from two parallel structures. maps gives one title per group, read
 * under key groupStr[0], and list gives each group's children, read under key childStr[0]. Group
 * and child counts come only from list, so maps needs an entry at every index of list. Both row
 * kinds get a fixed height from ItemHeight. Observer registration and the expand and collapse
 * callbacks do nothing, so the adapter sends no change notices after construction.
 */
package com.allenex.mainclinet.pad.adpter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;
import java.util.Map;

public class ExpandAdapter implements ExpandableListAdapter {
	private LayoutInflater inflater;
	private String[] groupStr, childStr;

	private List<Map<String, String>> maps;

	private List<List<Map<String, Object>>> list;
	private Context mContext;

	/**
	 * Public and static, so a change applies to every instance and to both group rows and child
	 * rows. The value is passed through LayoutManager.dip2px on each bind.
	 */
	public static int ItemHeight = 70;

	public ExpandAdapter(Context curContext,
			List<Map<String, String>> maps,
			List<List<Map<String, Object>>> list, String[] groupStr,
			String[] childStr) {
		this.mContext = curContext;
		this.maps = maps;
		this.list = list;
		this.groupStr = groupStr;
		this.childStr = childStr;
		this.inflater = LayoutInflater.from(curContext);
	}

	@Override
	public boolean areAllItemsEnabled() {

		// Returning false leaves selectability to isChildSelectable, which answers true for every
		// child.
		return false;
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		return list.get(groupPosition).get(childPosition);

	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.child, null);
			holder.tv_child = (TextView) convertView
					.findViewById(R.id.tv_child);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The child map must hold a value under childStr[0]; if it does not, toString throws
		// NullPointerException.
		String msg = list.get(groupPosition).get(childPosition).get(childStr[0])
				.toString();
		holder.tv_child.setText(msg);
		// The height is applied on every bind, including for reused rows.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, ItemHeight));
		convertView.setLayoutParams(lp);

		return convertView;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {

		return list.get(groupPosition).size();
	}

	@Override
	public long getCombinedChildId(final long groupId, final long childId) {

		// Combined ids are 0 for every group and child, and hasStableIds reports false.
		return 0;
	}

	@Override
	public long getCombinedGroupId(final long groupId) {

		return 0;
	}

	@Override
	public Object getGroup(final int groupPosition) {

		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return list.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {

		return groupPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is read from maps by the same index as list, and a missing key makes toString
		// throw NullPointerException.
		holder.tv.setText(maps.get(groupPosition).get(groupStr[0]).toString());
		// Only a collapsed group with children gets a transparent background. Expanded or empty
		// groups keep whatever background the layout or the recycled view already had.
		if (list.get(groupPosition).size() > 0) {
			if (!isExpanded) {

				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, ItemHeight));
		convertView.setLayoutParams(lp);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition,
			final int childPosition) {

		return true;
	}

	@Override
	public boolean isEmpty() {

		// Reports not empty even when list holds no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(final int groupPosition) {

	}

	@Override
	public void onGroupExpanded(final int groupPosition) {

	}

	/**
	 * Observers are not stored, so nothing in this adapter tells the list about data changes.
	 */
	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {

	}

	/**
	 * One holder type serves both layouts: child rows fill only tv_child, and group rows fill only
	 * tv.
	 */
	class ViewHolder {

		public TextView tv_child;
		public TextView tv;

	}

	/**
	 * An inner class, so an instance needs an enclosing ExpandAdapter; its onReceive has an empty
	 * body.
	 */
	public class NumBroadCastRecerver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

		}

	}
}
