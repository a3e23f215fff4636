/*
 * Feeds an expandable list in which each group is a Section showing its name and description, and
 * each child is one of that section's CourseWare items showing its chapter and name. Group and
 * child rows are inflated once, given a fixed height and a holder in their tag, and then rebound
 * on reuse. Two flags consult the DownLoadDao: the one set through setDownload recolors child rows
 * by download state, and the constructor's one stops downloaded children from being selected.
 * setSections swaps the data and redraws.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

/**
 * 我的课程（包括我缓存的课程）适配器
 */
public class MyCourseAdapter4Section extends BaseExpandableListAdapter {

	/**
	 * Row height in dp for both group and child rows, passed to LayoutManager.dip2px before use.
	 */
	private static final int LIST_GROUP_HEIGHT = 55;// 单元高度

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private List<Section> sections;

	/**
	 * Set only by the constructor and read only by isChildSelectable. It is separate from
	 * isDownload below, which getChildView reads for coloring.
	 */
	private boolean downlaoded;

	private DownLoadDao mDownLoadDao;

	/**
	 * 是否为缓存列表
	 */
	private boolean isDownload;

	public MyCourseAdapter4Section(Context context, List<Section> sections,
			boolean isDownloaded) {
		this.mContext = context;
		this.sections = sections;
		this.downlaoded = isDownloaded;
		mLayoutInflater = LayoutInflater.from(context);

		mDownLoadDao = new DownLoadDao(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		// Inflating with a null parent drops the layout root's size attributes, so the row gets
		// explicit AbsListView params here. The holder kept in the tag saves the findViewById
		// lookups when the view is reused.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_mycourse_list,
					null);
			viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arraw);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Positions index straight into the section's courseware list, so they must stay below
		// getChildrenCount for that group.
		CourseWare cw = sections.get(groupPosition).getCourseWare()
				.get(childPosition);
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());
		// Only in cached-list mode is each item checked in the DAO. Downloaded items get the
		// areaschildren color and the arraw_down icon, and the rest get black text and the arraw
		// icon. With the flag off, colors and icon are not set here.
		if(isDownload){
			if(mDownLoadDao.hasDownload(cw)){
				viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(R.color.areaschildren));
				viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.areaschildren));
				viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw_down));
			}
			else{
				viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(android.R.color.black));
				viewHolder.tvName.setTextColor(mContext.getResources().getColor(android.R.color.black));
				viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw));
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero when the list is null or the section at that position is null, and otherwise the
		// size of that section's courseware list.
		return sections != null && sections.get(groupPosition) != null ? sections
				.get(groupPosition).getCourseWare().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_mycourse_section,
					null);
			holder = new GroupViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// isExpanded does not change a group row here; it always shows only name and description.
		Section section = sections.get(groupPosition);
		holder.tvName.setText(section.getName());
		holder.tvDesc.setText(section.getDescription());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With the constructor flag off, every child can be picked. With it on, an item the DAO
		// reports as downloaded is not selectable: in a section with three items, one of them
		// downloaded, two children respond.
		if (!downlaoded)
			return true;
		CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
		boolean downloaded = mDownLoadDao.hasDownload(cw);
		return !downloaded;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
		notifyDataSetChanged();
	}

	class GroupViewHolder {

		TextView tvName;

		TextView tvDesc;
	}

	class ChildViewHolder {

		TextView tvChapter;

		TextView tvName;
		
		ImageView ivArrow;
	}

	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * Has effect only when child rows are next bound, because this setter does not redraw.
	 */
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
}
