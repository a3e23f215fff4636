/*
 * Feeds a two-level expandable list from TreeNode entries, each holding one group value and its
 * child values, and shows every value as a text row through its toString. Group rows are inflated
 * from a layout and reused through a ViewHolder kept in the view tag, while child rows are built
 * fresh on each call. The boolean[][] hasChecked table, rebuilt by UpdateTreeNode or replaced by
 * setHasChecked, picks which child rows get the selected background, so it must match treeNodes in
 * shape before children are drawn. Row height ItemHeight is static and shared by every adapter and
 * by both static TextView factories.
 */
package com.allenex.mainclinet.pad.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.util.LayoutManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TreeViewAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;

	/**
	 * Static, so a change made by one adapter's constructor applies to all adapters and to
	 * getTextView and getChildrenTextView.
	 */
	public static int ItemHeight = 70;
	Context parentContext;
	/**
	 * Used as the left padding of every child row.
	 */
	public static int PaddingLeft = 36;
	private int myPaddingLeft = 0;
	/**
	 * Lets the forced selection of child (0,0) in getChildView happen only on the first draw of
	 * that row.
	 */
	private boolean isFirst = true;
	/**
	 * Indexed [group][child]; it stays null until UpdateTreeNode or setHasChecked runs, so one of
	 * them must be called before any child row is drawn.
	 */
	private boolean[][] hasChecked;

	/**
	 * Static so the pixel conversion of ItemHeight happens at most once per process; without it
	 * each new adapter would convert the already converted value again.
	 */
	private static boolean hasInit = false;

	private ArrayList<View> views = new ArrayList<View>();

	public List GetTreeNode() {
		return treeNodes;
	}

	/**
	 * Drops earlier selections and allocates an all-false table with one row per group sized to
	 * its child count, e.g. groups with 3 and 0 children give [[false,false,false],[]].
	 */
	public void UpdateTreeNode(List _nodes) {
		treeNodes = _nodes;
		hasChecked = new boolean[treeNodes.size()][];

		for (int i = 0; i < hasChecked.length; i++) {
			hasChecked[i] = new boolean[treeNodes.get(i).childs.size()];
		}
	}

	public void RemoveAll() {
		treeNodes.clear();
	}

	// 构造方法
	public TreeViewAdapter(Context _context, int _paddingLeft) {
		parentContext = _context;
		myPaddingLeft = _paddingLeft;
		inflater = LayoutInflater.from(_context);

		LayoutManager.getScreenConstant((Activity) parentContext);
		// Only on a 2048-wide screen: if LayoutManager.dip2px returned 140 for 70, ItemHeight
		// would become 139.
		if (LayoutManager.ScreenConstant.displayWidth == 2048 && !hasInit) {
			ItemHeight = LayoutManager.dip2px(parentContext, ItemHeight) - 1;
			hasInit = true;
		}
	}

	/**
	 * Starts empty, so getGroupCount is 0 until UpdateTreeNode supplies nodes.
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are bare positions, matching hasStableIds returning false.
		return childPosition;
	}

	private class ViewHolder {
		public TextView areaName;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	public static TextView getTextView(Context _context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ItemHeight);

		TextView tv = new TextView(_context);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(18f);
		tv.setBackgroundColor(_context.getResources().getColor(
				R.color.areaslist));
		return tv;
	}

	public static TextView getChildrenTextView(Context _context) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ItemHeight);

		TextView tv = new TextView(_context);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16f);
		tv.setBackgroundColor(_context.getResources().getColor(
				R.color.areaschildren));
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored, so a new TextView is created for every child row shown.
		TextView textView = getChildrenTextView(parentContext);
		LayoutManager.getScreenConstant((Activity) parentContext);
		int width = LayoutManager.ScreenConstant.displayWidth;
		// Both matched widths set 15; any other width keeps the 16 set by getChildrenTextView.
		if (width == 1024) {
			textView.setTextSize(15);
		} else if (width == 2048) {
			textView.setTextSize(15);
		}
		textView.setText(getChild(groupPosition, childPosition).toString());
		textView.setPadding(PaddingLeft, 0, 0, 0);
		// Throws ArrayIndexOutOfBoundsException if the nodes changed without the table being
		// rebuilt to the same shape.
		if (hasChecked[groupPosition][childPosition]) {
			textView.setBackgroundResource(R.color.areaschildrenselected);
		} else {
			textView.setBackgroundResource(R.color.areaschildren);
		}

		// 默认选中第一个子项
		if (isFirst && groupPosition == 0 && childPosition == 0) {
			textView.setBackgroundResource(R.color.areaschildrenselected);
			// Cleared after the first draw, so later redraws of child (0,0) follow hasChecked
			// alone.
			isFirst = false;
		}

		return textView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new view gets its holder stored as tag; a recycled view reuses that holder instead of
		// calling findViewById again.
		if (null == convertView) {
			holder = new ViewHolder();
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ItemHeight);

			// Inflated with no root, so the AbsListView params set next are what fix the row at
			// ItemHeight.
			convertView = inflater.inflate(R.layout.group, null);
			convertView.setLayoutParams(lp);
			holder.areaName = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Expanded groups are drawn red, collapsed ones white; recycled views are recolored each
		// call.
		if (isExpanded) {
			convertView
					.setBackgroundResource(R.color.allenex_red);
		} else {
			convertView
					.setBackgroundResource(R.color.backgroundwhite);
		}
		String arename = treeNodes.get(groupPosition).parent.toString();
		holder.areaName.setText(arename);
		// The contains check keeps a recycled view from being added twice.
		if (!views.contains(convertView))
			views.add(convertView);
		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * parent is the group value and childs the child values; both are shown through toString.
	 */
	public static class TreeNode {
		public Object parent;
		public List childs = new ArrayList();
	}

	/**
	 * Returns the adapter's own array, so edits by callers change what getChildView draws.
	 */
	public boolean[][] getHasChecked() {
		return hasChecked;
	}

	public void setHasChecked(boolean[][] hasChecked) {
		this.hasChecked = hasChecked;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
	}

	private String tag = "TreeViewAdapter";
}
