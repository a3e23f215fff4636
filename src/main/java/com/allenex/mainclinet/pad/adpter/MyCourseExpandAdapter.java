/*
 * Shows every subject from a list of exams as one flat group list, with each subject's courses as
 * its children, and highlights one chosen course. setExams flattens the exams into the subjects
 * list that all counts and bindings read, and the constructor runs it first. Selection is two
 * indices: onGroupExpanded stores the expanded group, and the child index is set from outside, so
 * a child is highlighted when both match its position. Group rows change colors with expansion and
 * child rows with selection, and each bind sets both cases so a recycled view takes the right
 * look.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程（包括我缓存的课程）适配器
 */
public class MyCourseExpandAdapter extends BaseExpandableListAdapter {

	/**
	 * Row height in dp for groups and children, converted with LayoutManager.dip2px.
	 */
	private final int LIST_GROUP_HEIGHT = 69;// 单元高度

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private List<Subject> subjects;

	private List<Exam> exams;

	/**
	 * Both start at -1, which matches no position, so nothing is highlighted until a group is
	 * expanded and a child index is set.
	 */
	private int selectGourpIndex = -1;

	private int selectChildIndex = -1;

	/**
	 * setExams runs before mContext is assigned, which works because it only builds the subject
	 * list and notifies observers. A null list leaves subjects null, and getGroupCount then
	 * reports zero.
	 */
	public MyCourseExpandAdapter(Context context, List<Exam> exams) {
		setExams(exams);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public int getSelectChildIndex() {
		return selectChildIndex;
	}

	public void setSelectChildIndex(int selectChildIndex) {
		this.selectChildIndex = selectChildIndex;
	}

	public int getSelectGourpIndex() {
		return selectGourpIndex;
	}

	public void setSelectGourpIndex(int selectGourpIndex) {
		this.selectGourpIndex = selectGourpIndex;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Children reuse the group layout and are set apart by the areaschildren background
			// and a text size of 17.
			convertView = mLayoutInflater.inflate(R.layout.course_list_group,
					null);
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.areaschildren));
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			holder.tvTitle.setTextSize(17);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = subjects.get(groupPosition).getCourse().get(
				childPosition);
		// Course names go through StringUtils.subString with 15 before display.
		holder.tvTitle.setText(StringUtils.subString(course.getName(), 15));

		// 设置课程选中
		if (selectChildIndex == childPosition
				&& selectGourpIndex == groupPosition) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.areaschildrenselected));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.areaschildren));
		}

		Log.i("test", "refresh children=" + System.currentTimeMillis());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads subjects directly, so it relies on setExams having built it. A null or empty
		// course list counts as zero children.
		List<Course> courses = subjects.get(groupPosition).getCourse();
		return courses != null && !courses.isEmpty() ? courses.size() : 0;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return subjects != null && !subjects.isEmpty() ? subjects.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.course_list_group,
					null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = subjects.get(groupPosition);
		// The title is the subject name followed by its year in full-width parentheses. The log
		// line below is diagnostic only.
		holder.tvTitle.setText(subject.getName() + "（" + subject.getYear()
				+ "）");
		Log.i("test", subject.getName());
		// 设置科目title显示颜色
		if(isExpanded){
			convertView.setBackgroundResource(R.color.mycourse_group_selected_bg);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
		}else{
			convertView.setBackgroundResource(R.color.mycourse_group_unselected_bg);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		
		Log.i("test", "refresh group=" + System.currentTimeMillis());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public List<Exam> getExams() {
		return exams;
	}

	/**
	 * 把所有考试下的科目汇总为分组列表
	 * 
	 * @param exams
	 */
	public void setExams(List<Exam> exams) {
		long mbeginTime = System.currentTimeMillis();
		// A null argument returns before anything changes, keeping the previous exams and
		// subjects.
		if (exams == null)
			return;
		this.exams = exams;
		
		// Rebuilt from scratch on each call, in exam order and then subject order, and exams with
		// a null subject list add nothing. For example, exams with 2 and 3 subjects give five
		// groups, and the second exam's first subject lands at group 2.
		subjects = new ArrayList<Subject>();
		
		for (Exam exam : this.exams) {
			List<Subject> ss = exam.getSubject();
			if (ss == null)
				continue;
			
			for (Subject subject : ss) {
				subjects.add(subject);
			}
		}
		// Counts and bindings read subjects, not exams, so the redraw follows the rebuild.
		notifyDataSetChanged();
		Log.i("test", "time=" + (System.currentTimeMillis() - mbeginTime));
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Expanding selects the group but keeps selectChildIndex, and collapsing resets neither
		// index, so the highlight follows the most recently expanded group.
		selectGourpIndex = groupPosition;
		super.onGroupExpanded(groupPosition);
	}

	static class ViewHolder {

		TextView tvTitle;
	}
}
