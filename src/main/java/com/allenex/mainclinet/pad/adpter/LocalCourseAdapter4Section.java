/*
 * Binds sections as groups of an expandable list and their course ware as children. Group rows
 * show only the section name and description. Each child row shows chapter, name, a selection
 * check box and a download state text. notifyDataSetChanged fetches the shared DownloadRunable
 * from GlobalModel and caches its queue, current task and failed list, and getChildView calls
 * setState, which reads that runner, so a refresh must come before children are drawn.
 * setDownLoadState shows the current task's state on a row at once. It then posts an
 * UPDATEUI_LOADING message, and handler uses it to recheck that row against the queued and failed
 * tasks.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.pad.fragment.LocalCourceFragment3;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.LayoutManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalCourseAdapter4Section extends BaseExpandableListAdapter {
	private String tag = "LocalCourseAdapter4Section";
	private LocalCourceFragment3 fragment;
	private Context mContext;
	private List<Section> sections;
	private LayoutInflater mLayoutInflater;
	/**
	 * Height in dp shared by group rows and child rows.
	 */
	private static final int LIST_GROUP_HEIGHT = 55;//item组 的高度
	private DownloadRunable mDownloadRunable ;
	private int mVisibility;

	private LinkedBlockingQueue<DownloadTask> mTasks;
	private DownloadTask task;
	private List<DownloadTask> mFialTask;
	private boolean showCheckBox;

	protected static final int UPDATEUI_LOADING = 0;
	protected static final int UPDATEUI_ALL = 1;
	/**
	 * The context is the fragment's activity, so the fragment must be attached; the download
	 * runner is fetched later by notifyDataSetChanged.
	 */
	public LocalCourseAdapter4Section(LocalCourceFragment3 fragment,
            List<Section> sections, int visibility, Handler checkHandler) {
	    this.checkHandler = checkHandler;
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		this.sections = sections;
		mVisibility = visibility;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Indexes the section's course ware list directly, so both positions must be in range.
		return sections.get(groupPosition).getCourseWare().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are always 0 and hasStableIds returns false, so the list does not use them to
		// track rows across data changes. Group ids are the positions: the list matches its
		// expanded groups by group id after a data change.
		return 0;
	}
	private Handler checkHandler;
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		// Only a new child view is inflated and gets a holder; a recycled one already carries its
		// ChildViewHolder as tag.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_localcourse_donwload_list, null);
			
			viewHolder.mLocalcource_Cb = (CheckBox) convertView
					.findViewById(R.id.localcource_cb);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mLocalcource_Downlaod4Section_Item_State = (TextView) convertView
					.findViewById(R.id.localcource_downlaod_item_state);
			// Child rows get the same fixed full-width height as group rows.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
	    final CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
		// Replaced before setChecked, so the callback fired on a recycled view updates this
		// child's cw and not the previous one. Each change sends message 0 to checkHandler.
		viewHolder.mLocalcource_Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cw.isChecked = true;
				}else{
					cw.isChecked = false;
				}
				checkHandler.sendEmptyMessage(0);
			}
		});
		
		if (cw.isChecked) {
			viewHolder.mLocalcource_Cb.setChecked(true);
		}else{
			viewHolder.mLocalcource_Cb.setChecked(false);
		}
		
		if (showCheckBox) {
			viewHolder.mLocalcource_Cb.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mLocalcource_Cb.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());

		// Visibility is set before setState here; the text setState writes keeps that visibility.
		viewHolder.mLocalcource_Downlaod4Section_Item_State.setVisibility(mVisibility);
		CommonUtils.log(tag, "getChildView");
		setState(cw, viewHolder.mLocalcource_Downlaod4Section_Item_State);
		return convertView;
	}
	
	/**
	 * Same precedence as the flat list: paused by default, then downloading for the current task,
	 * waiting for a queued one, and failure for a failed task in state 2 or 4, each later match
	 * overwriting the text. Here the runner's failed list is iterated directly rather than a copy.
	 */
	private void setState(CourseWare cw,TextView tv){
		DownloadTask currTask = mDownloadRunable.getTask();//下载中
		LinkedBlockingQueue<DownloadTask> dlTask = mDownloadRunable.getTasks();//待下载
		List<DownloadTask> failTask = mDownloadRunable.getFailTasks();//失败任务
		
		int state = -1;
		tv.setText("已暂停");
		// Id form is userId_examId_subjectId_courseId_sectionId_uid, e.g. 7_3_2_11_5_9; a task
		// matches only when its id is exactly equal.
		String tid = cw.getUserId()+"_"+cw.getExamId()+"_"+cw.getSubjectId()+"_"+cw.getCourseId()+"_"+cw.getSectionId()+"_"+cw.getUid();
		
		if (currTask!=null) {
			if (tid.equals(currTask.getUId())) {
				tv.setText("正在下载 "+currTask.getPercent()+"%");
			}
			if(currTask.getDownloadState() == 1){
				tv.setText("已暂停");
			}
		}
		
		for (Iterator iterator = dlTask.iterator(); iterator.hasNext();) {
			DownloadTask downloadTask = (DownloadTask) iterator.next();
			if (downloadTask.getUId().equals(tid)) {
				tv.setText("等待下载");		
			}
		}
		
		for(DownloadTask task : failTask){
			if (task.getUId().equals(tid)) {
				state = task.getDownloadState();
				if (state == 2) {
					tv.setText("服务器连接失败，轻点重试");
				}else if(state == 4){
					tv.setText("服务器连接失败，轻点重试");
				}
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null section list or a null section gives zero children; otherwise the count is the
		// size of that section's course ware list.
		return sections != null && sections.get(groupPosition) != null ? sections
				.get(groupPosition).getCourseWare().size()
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Groups are not exposed as items; getGroupView reads sections directly.
		return null;
	}

	@Override
	public int getGroupCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Group rows use their own layout with name and description views, inflated once and reused
	 * through GroupViewHolder.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_mycourse_section, null);
			holder = new GroupViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			// Gives group rows the same fixed height as children, since the null-root inflate
			// keeps no params from the layout.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_GROUP_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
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
		// Every child row can be selected.
		return true;
	}

	public List<Section> getSections() {
		return sections;
	}

	/**
	 * Replaces the whole list and runs notifyDataSetChanged, which also refetches the download
	 * runner and its task lists.
	 */
	public void setSections(List<Section> sections) {
		//插入数据并刷新界面
		this.sections = sections;
		this.notifyDataSetChanged();
	}
	

	class GroupViewHolder {
		TextView tvName, tvDesc;
	}
	
	class ChildViewHolder {
		TextView tvChapter, tvName;
		public CheckBox mLocalcource_Cb;
		public TextView mLocalcource_Downlaod4Section_Item_State;
		ImageView iv1;
	}
	
	/**
	 * First shows the cached current task's state on the row. It then stores the course ware and
	 * text view on the row under tag_second and tag_third, which handler reads back. If either
	 * cached list is set, it posts the row for a recheck against queued and failed tasks. In that
	 * recheck every matching task overwrites the text, so the last match wins.
	 */
	private void setDownLoadState(CourseWare cw,TextView textView,View convertView){
		updateUI(task, cw, textView , convertView);
		convertView.setTag(R.id.tag_second, cw);
		convertView.setTag(R.id.tag_third, textView);
		if (mTasks != null || mFialTask != null) {
			// obtainMessage takes a pooled Message bound to handler; the row view travels in obj.
			Message message = handler.obtainMessage();
			message.what = UPDATEUI_LOADING;
			message.obj = convertView;
			handler.sendMessage(message);
		}
	}

	/**
	 * Refreshes the state text of the row passed in msg.obj against the queued and failed tasks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEUI_LOADING:
				View convertView = (View) msg.obj;
				CourseWare cw = (CourseWare) convertView.getTag(R.id.tag_second);
				TextView textView = (TextView) convertView.getTag(R.id.tag_third);
				// Every queued task goes through updateUI; only a task whose id equals the row's
				// id changes the text.
				Iterator<DownloadTask> mTaskIterator = mTasks.iterator();
				while (mTaskIterator.hasNext()) {
					updateUI(mTaskIterator.next(), cw, textView , convertView);
				}
				for (int i = 0; i < mFialTask.size(); i++) {
					updateUI(mFialTask.get(i), cw, textView , convertView);
				}
				break;

			// UPDATEUI_ALL is accepted and does nothing.
			case UPDATEUI_ALL:
				break;
			}
		}
	};
	/**
	 * Shows the state of the given task if it belongs to the given course ware.
	 */
	private void updateUI(DownloadTask downloadTask, CourseWare cw, TextView textView,View convertview) {
		// Built the same way as in setState, e.g. 7_3_2_11_5_9, so the same task matches in both
		// places.
		String mUid = cw.getUserId() + "_" + cw.getExamId() + "_" + cw.getSubjectId() + "_" + cw.getCourseId() + "_" + cw.getSectionId() + "_" + cw.getUid();
		// A null task shows paused with the percent that DownLoadService holds for this course
		// ware.
		if (downloadTask == null) {
			textView.setText("已暂停" + DownLoadService.getDownload(mContext, cw).getPercent()+"%");
		}else if (downloadTask.getUId().equals(mUid)) {
			// States 0 to 4 give downloading, paused, connection failure, waiting and connection
			// failure; any other state leaves the text as it was.
			switch (downloadTask.getDownloadState()) {
			case 0:
				textView.setText("正在下载 " + downloadTask.getPercent()+"%");
				// A finished download at 100% makes the fragment refresh its list.
				if (downloadTask.getPercent() == 100) {
					fragment.refresListView();
				}
				break;
			case 1:
				textView.setText("已暂停 " + downloadTask.getPercent()+"%");
				break;
			case 2:
				textView.setText("服务器连接失败，轻点重试");
				break;
			case 3:
				textView.setText("等待下载");
				break;
			case 4:
				textView.setText("服务器连接失败，轻点重试");
			}
			// The matching task is kept on the row under tag_first.
			convertview.setTag(R.id.tag_first, downloadTask);
		}
	}
	
	/**
	 * Caches the runner and its task lists before the base call, so the redrawn children see fresh
	 * download state.
	 */
	@Override
	public void notifyDataSetChanged() {
		//刷新下载进程
		mDownloadRunable = GlobalModel.getInstance().getDownloadRunable();
		mTasks = mDownloadRunable.getTasks();
		task = mDownloadRunable.getTask();
		if (task!=null) {
			System.out.println(task);
		}
		mFialTask = mDownloadRunable.getFailTasks();
		if (mTasks !=null && mFialTask !=null) {
			System.out.println("mTasks:"+mTasks.size());
			System.out.println("mFialTask"+mFialTask.size());
		}
		CommonUtils.log(tag, "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Read at the next getChildView; nothing is redrawn here, so the caller must refresh the list.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}
}
