/*
 * Shows the subjects of all given exams as one flat list of expandable groups, with each subject's
 * courses as its children. Group rows show the subject name and year, the number of its courseware
 * downloaded according to DownLoadService, and the subject's total. Child rows show the course
 * name cut to 15 characters, its downloaded count and its courseware count. One child is
 * highlighted when both selectGourpIndex and selectChildIndex match its position, and expanding a
 * group sets the group index. getGroup and getChild return null and every id is 0, so callers must
 * work by position.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalCourseExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<Subject> subjects;
    private List<Exam> exams;
    private LayoutInflater mLayoutInflater;
    /**
     * Height in dp, used for both group and child rows; it is converted to pixels when each row is
     * first inflated.
     */
    private final int LIST_GROUP_HEIGHT = 69;
    /**
     * -1 matches no position, so no child is highlighted until both indexes are set.
     */
    private int selectGourpIndex = -1;
    private int selectChildIndex = -1;

    /**
     * setExams runs before mContext is assigned, which is fine because it only rebuilds the
     * subject list and notifies. A null list leaves subjects null, and getGroupCount then reports
     * 0.
     */
    public LocalCourseExpandAdapter(Context context, List<Exam> exams) {
        setExams(exams);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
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

    /**
     * Returning false makes the list consult isChildSelectable, which accepts every child.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * The background colour set at inflation is replaced on every bind, so a recycled view never
     * keeps the highlight of the row it showed before.
     */
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.localcourse_list_child, null);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildren));
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
            viewHolder.mLocalcource_Downlaoded_Num = (TextView) convertView.findViewById(R.id.localcource_downlaoded_num);
            viewHolder.mLocalcource_Downlaoding_Num = (TextView) convertView.findViewById(R.id.localcource_downlaoding_num);
            viewHolder.tvTitle.setTextSize(17);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
            convertView.setLayoutParams(params);
            // 将holder绑定到convertView
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 将数据显示到控件上
        Course course = subjects.get(groupPosition).getCourse().get(childPosition);
        viewHolder.tvTitle.setText(StringUtils.subString(course.getName(), 15));
        int downLoadCount = DownLoadService.getDownLoadCount(mContext,
                course);
        viewHolder.mLocalcource_Downlaoded_Num.setText(downLoadCount + "");
        viewHolder.mLocalcource_Downlaoding_Num.setText(course.getCourceCount() + "");
        // Both indexes must match. For example, with child 2 of group 1 selected, child 2 of group
        // 0 keeps the normal colour.
        if (selectChildIndex == childPosition && selectGourpIndex == groupPosition) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildrenselected));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.areaschildren));
        }
        return convertView;
    }

    /**
     * A group position past the end of subjects, or a subject whose course list is null or empty,
     * gives 0 children.
     */
    public int getChildrenCount(int groupPosition) {
        int result = 0;
        if (subjects.size() <= groupPosition) {
            return 0;
        } else {
            List<Course> courses = subjects.get(groupPosition)
                    .getCourse();
            if (courses != null && !courses.isEmpty()) {
                result = courses.size();
            }
        }
        return result;
    }

    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return subjects == null || subjects.isEmpty() ? 0 : subjects.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.localcourse_list_group, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group);
            viewHolder.mLocalcource_Downlaoded_Num_Group = (TextView) convertView.findViewById(R.id.localcource_downlaoded_num_group);
            viewHolder.mLocalcource_Toltal_Num_group = (TextView) convertView.findViewById(R.id.localcource_downlaoding_num_group);
            viewHolder.mLocalcource_Subject_Cwnum = (RelativeLayout) convertView.findViewById(R.id.localcource_subject_cwnum);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
            convertView.setLayoutParams(params);
            // 将holder绑定到convertView
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 将数据显示到控件上
        Subject subject = subjects.get(groupPosition);
        // The first number is the downloaded courseware counted by DownLoadService, and the second
        // is the subject's own total.
        viewHolder.mLocalcource_Downlaoded_Num_Group.setText(String.valueOf(DownLoadService.getTotalCwCount(mContext, subject)));
        viewHolder.mLocalcource_Toltal_Num_group.setText(String.valueOf(subject.getTotalCwCount()));
        viewHolder.tvTitle.setText(subject.getName() + "（" + subject.getYear()
                + "）");

        if (isExpanded) {// 展开时高亮
            convertView.setBackgroundResource(R.color.mycourse_group_selected_bg);
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
            // While a group is expanded, its count panel is hidden but keeps its space in the
            // layout.
            viewHolder.mLocalcource_Subject_Cwnum.setVisibility(View.INVISIBLE);
        } else {
            convertView.setBackgroundResource(R.color.mycourse_group_unselected_bg);
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
            viewHolder.mLocalcource_Subject_Cwnum.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<Exam> getExams() {
        return exams;
    }

    /**
     * A null argument is ignored, and the previous data stays in place. Subjects are added in exam
     * order and then in their order within each exam. Nothing is deduplicated, and exams whose
     * subject list is null add no groups.
     */
    public void setExams(List<Exam> exams) {
        if (exams != null) {
            this.exams = exams;
            subjects = new ArrayList<Subject>();
            for (Exam exam : exams) {
                List<Subject> ss = exam.getSubject();
                if (ss != null) {
                    for (Subject subject : ss) {
                        subjects.add(subject);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView tvTitle;
        public TextView mLocalcource_Downlaoded_Num_Group;
        public TextView mLocalcource_Downlaoded_Num;
        public TextView mLocalcource_Downlaoding_Num;
        public TextView mLocalcource_Toltal_Num_group;
        public RelativeLayout mLocalcource_Subject_Cwnum;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only the group index changes here. selectChildIndex keeps its old value, so the same
        // child position in the newly expanded group now meets both highlight conditions.
        selectGourpIndex = groupPosition;
        super.onGroupExpanded(groupPosition);
    }
}
