/*
 * Binds a flat list of course ware items to rows that show chapter, name, a selection check box
 * and a download state text. notifyDataSetChanged fetches the shared DownloadRunable from
 * GlobalModel and caches its queue, current task and failed list. setState reads that runner, so a
 * refresh must run before rows are drawn; setCws replaces the list and runs that refresh. Check
 * box changes are written into each CourseWare and reported to the supplied checkHandler. updateUI
 * maps one task's numeric state to row text.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.pad.fragment.LocalCourceFragment3;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.LayoutManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalCourseAdapter extends BaseAdapter {
	private String tag = "LocalCourseAdapter";
	private LocalCourceFragment3 fragment;
	private Context mContext;
	private List<CourseWare> cws;
	private LayoutInflater mLayoutInflater;
	/**
	 * Row height in dp, converted to pixels with LayoutManager.dip2px when a row view is first
	 * inflated.
	 */
	private static final int LIST_HEIGHT = 55;//item的高度
	private DownloadRunable mDownloadRunable ;
	/**
	 * View visibility constant applied to every row's state text, set once by the constructor.
	 */
	private int mVisibility;

	private LinkedBlockingQueue<DownloadTask> mTasks;
	private DownloadTask task;
	private List<DownloadTask> mFialTask;
	private boolean showCheckBox;
	/**
	 * Adapter-owned copy of the runner's failed tasks, refilled on each setState call; iterating a
	 * CopyOnWriteArrayList walks a snapshot and never throws on concurrent change.
	 */
	private CopyOnWriteArrayList<DownloadTask> cfailTask;
	/**
	 * Message codes for handler; only UPDATEUI_LOADING has a case.
	 */
	protected static final int UPDATEUI_LOADING = 0;
	protected static final int UPDATEUI_ALL = 1;
	/**
	 * The context is the fragment's activity, so the fragment must already be attached. The
	 * download runner is not read here; notifyDataSetChanged fetches it.
	 */
	public LocalCourseAdapter(LocalCourceFragment3 fragment,
			List<CourseWare> cws,int visibility,Handler checkHandler) {
		this.checkHandler = checkHandler;
		this.fragment = fragment;
		this.mContext = fragment.getActivity();
		this.cws = cws;
		mLayoutInflater = LayoutInflater.from(mContext);
		mVisibility = visibility;
		cfailTask = new CopyOnWriteArrayList<DownloadTask>();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return cws == null ? 0 : cws.size();
	}

	@Override
	public Object getItem(int position) {
		return cws.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private Handler checkHandler;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonUtils.log(tag, "getView pos= "+position);
		ViewHolder viewHolder;
		// Only a new row is inflated and has its views looked up; a recycled row reuses the
		// ViewHolder stored as its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.item_localcourse_donwload_list, null);
			viewHolder.mLocalcource_Cb = (CheckBox) convertView
					.findViewById(R.id.localcource_cb);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.mLocalcource_Downlaod_Item_State = (TextView) convertView
					.findViewById(R.id.localcource_downlaod_item_state);
			// Fixes the row at full width and LIST_HEIGHT dp, because a view inflated with a null
			// root keeps no layout params from its XML.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					LayoutManager.dip2px(mContext, LIST_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CourseWare cw = cws.get(position);
		// The listener is replaced before setChecked. On a recycled view, the change that
		// setChecked fires then writes into this row's cw rather than into the one the view showed
		// before. Every change sends message 0 to checkHandler.
		viewHolder.mLocalcource_Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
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
		
		// INVISIBLE rather than GONE keeps the box's space, so the text columns stay in place when
		// boxes are hidden.
		if (showCheckBox) {
			viewHolder.mLocalcource_Cb.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mLocalcource_Cb.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());

		// setState writes the text; the constructor's visibility is then applied to it on every
		// bind.
		setState(cw, viewHolder.mLocalcource_Downlaod_Item_State);
		viewHolder.mLocalcource_Downlaod_Item_State.setVisibility(mVisibility);	
		return convertView;
	}
	
	/**
	 * Derives the row's state text from the runner's live task lists. The checks run in a fixed
	 * order and each match overwrites the text before it, so the last match wins: paused by
	 * default, downloading with percent for the current task, waiting for a queued task, and the
	 * connection failure text for a failed task in state 2 or 4. A row that is current and also
	 * failed with state 2 ends up showing the failure text.
	 */
	private void setState(CourseWare cw,TextView tv){
		DownloadTask currTask = mDownloadRunable.getTask();
		LinkedBlockingQueue<DownloadTask> dlTask = mDownloadRunable.getTasks();//待下载
		List<DownloadTask> failTask = mDownloadRunable.getFailTasks();//失败任务
		cfailTask.clear();
		cfailTask.addAll(failTask);
		
		int state = -1;
		tv.setText("已暂停");
		// Task id is six course ware fields joined by underscores, e.g. user 7, exam 3, subject 2,
		// course 11, section 5 and uid 9 give 7_3_2_11_5_9; only an exactly equal task id counts
		// as a match.
		String tid = cw.getUserId()+"_"+cw.getExamId()+"_"+cw.getSubjectId()+"_"+cw.getCourseId()+"_"+cw.getSectionId()+"_"+cw.getUid();
		
		if (currTask!=null) {
			if (tid.equals(currTask.getUId())) {
				tv.setText("正在下载 "+currTask.getPercent()+"%");
			}
			if(currTask.getDownloadState() == 1){
				tv.setText("已暂停");
			}
		}
		
		// Scans the whole queue; any match sets the waiting text.
		for (Iterator iterator = dlTask.iterator(); iterator.hasNext();) {
			DownloadTask downloadTask = (DownloadTask) iterator.next();
			if (downloadTask.getUId().equals(tid)) {
				tv.setText("等待下载");		
			}
		}
		
		// Failed tasks in a state other than 2 or 4 leave the text as set above.
		for(DownloadTask task : cfailTask){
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
				Iterator<DownloadTask> mTaskIterator = mTasks.iterator();
				while (mTaskIterator.hasNext()) {
					updateUI(mTaskIterator.next(), cw, textView, convertView);
				}
				for (int i = 0; i < mFialTask.size(); i++) {
					updateUI(mFialTask.get(i), cw, textView, convertView);
				}
				break;
			}
		}
	};
	
	/**
	 * Sets the row text from one task. A null task shows paused with the percent DownLoadService
	 * holds for this course ware; a task with another id leaves the row unchanged. For a matching
	 * task, states 0 to 4 give downloading, paused, failure, waiting and failure; a download at
	 * 100% also makes the fragment refresh its list. The matching task is then stored on the row
	 * under tag_first.
	 */
	public void updateUI(DownloadTask downloadTask, CourseWare cw, TextView textView,View convertview) {
		String mUid = cw.getUserId() + "_" + cw.getExamId() + "_" + cw.getSubjectId() + "_" + cw.getCourseId() + "_" + cw.getSectionId() + "_" + cw.getUid();
		if (downloadTask == null) {
			textView.setText("已暂停" + DownLoadService.getDownload(mContext, cw).getPercent()+"%");
		}else if (downloadTask!=null && downloadTask.getUId().equals(mUid)) {
			switch (downloadTask.getDownloadState()) {
			case 0:
				textView.setText("正在下载 " + downloadTask.getPercent()+"%");
				if (downloadTask.getPercent() == 100) {
					fragment.refresListView();
				}
				break;
			case 1:
				textView.setText("已暂停" + " " + downloadTask.getPercent()+"%");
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
			convertview.setTag(R.id.tag_first, downloadTask);
		}
	}
	
	public List<CourseWare> getCws() {
		return cws;
	}
	
	public void setCws(List<CourseWare> cws) {
		this.cws = cws;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Refetches the runner and caches its queue, current task and failed list, so every getView
	 * after this reads the same runner.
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
		// Runs after the task fields are cached, so the redrawn rows read fresh state.
		super.notifyDataSetChanged();
		CommonUtils.log(tag, "notifyDataSetChanged");
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	/**
	 * Takes effect at the next getView; the caller must refresh the list to show or hide boxes on
	 * rows already drawn.
	 */
	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Child views of one row, kept as the row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvChapter, tvName;
		public CheckBox mLocalcource_Cb;
		public TextView mLocalcource_Downlaod_Item_State;
		ImageView iv1;
	}
}
