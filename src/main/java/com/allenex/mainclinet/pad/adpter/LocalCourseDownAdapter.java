/*
 * Shows a list of CourseWare rows. Each row has a checkbox, the chapter, the name and a
 * download-status label. The status comes from snapshots of the global DownloadRunable, which
 * notifyDataSetChanged takes: the running task, the waiting queue and the failed list. A row
 * matches a task when the task's id equals six CourseWare fields joined with underscores. setState
 * reads mDownloadRunable, which is only assigned in notifyDataSetChanged, so notifyDataSetChanged
 * (directly or through setCws) must run before rows are bound. Checkbox changes are written back
 * to CourseWare.isChecked and reported to the caller's checkHandler.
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
import java.util.concurrent.LinkedBlockingQueue;

public class LocalCourseDownAdapter extends BaseAdapter {

    private Context mContext;
    private List<CourseWare> cws;
    private LayoutInflater mLayoutInflater;
    /**
     * Read on every bind; setShowCheckBox does not refresh the list, so a change shows only when
     * rows are next bound.
     */
    private boolean showCheckBox;
    /**
     * Applied as-is to every row's status label, so it must be one of the View visibility
     * constants.
     */
    private int mVisibility;
    private String tag = "LocalCourseAdapter";
    /**
     * Row height in dp; getView converts it to pixels with LayoutManager.dip2px.
     */
    private static final int LIST_HEIGHT = 55;
    /**
     * mTasks, mFailTask and task are snapshots refreshed on each notifyDataSetChanged, not live
     * views of the download state.
     */
    private LinkedBlockingQueue<DownloadTask> mTasks;
    private List<DownloadTask> mFailTask;
    private DownloadRunable mDownloadRunable;
    private DownloadTask task;
    private LocalCourceFragment3 fragment;
    private Handler checkHandler;

    /**
     * The context is taken from the fragment's activity, so the fragment must be attached when
     * this runs. checkHandler receives an empty message 0 on every checkbox change.
     */
    public LocalCourseDownAdapter(LocalCourceFragment3 fragment, List<CourseWare> cws, int visibility, Handler checkHandler) {
        this.checkHandler=checkHandler;
        this.fragment = fragment;
        mContext = fragment.getActivity();
        this.cws = cws;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mVisibility = visibility;
    }


    public int getCount() {
        return cws == null ? 0 : cws.size();
    }


    public Object getItem(int position) {
        return cws.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses recycled row views through the ViewHolder kept in the view tag, so findViewById and
     * the layout params run only when a row is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonUtils.log(tag, "getView pos= " + position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_localcourse_donwload_list, null);
            viewHolder.mLocalcource_Cb = (CheckBox) convertView.findViewById(R.id.localcource_cb);
            viewHolder.tvChapter = (TextView) convertView.findViewById(R.id.tv_chapter);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mLocalcource_Downlaod_Item_State = (TextView) convertView.findViewById(R.id.localcource_downlaod_item_state);
            // The fixed height overrides whatever the item layout declares, so every row is 55 dp
            // tall.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_HEIGHT));
            convertView.setLayoutParams(params);
            // 将holder绑定到convertView
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 将数据显示到控件上
        CourseWare cw = cws.get(position);
        // The listener is replaced before setChecked below. Otherwise a recycled view's old
        // listener would write into the previous row's CourseWare. setChecked fires this listener
        // only when the state actually changes, and then checkHandler also gets message 0 during
        // binding.
        viewHolder.mLocalcource_Cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (buttonView.isChecked()) {
                    cw.isChecked = true;
                }else{
                    cw.isChecked = false;
                }
                checkHandler.sendEmptyMessage(0);
            }

        });
        // Restores the checkbox from the model on every bind, because a recycled view still shows
        // the previous row's state.
        if (cw.isChecked) {
            viewHolder.mLocalcource_Cb.setChecked(true);
        } else {
            viewHolder.mLocalcource_Cb.setChecked(false);
        }
        if (showCheckBox) {
            viewHolder.mLocalcource_Cb.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space, so the chapter and name do not shift when the
            // checkboxes are toggled.
            viewHolder.mLocalcource_Cb.setVisibility(View.INVISIBLE);
        }

        viewHolder.tvChapter.setText(cw.getChapter());
        viewHolder.tvName.setText(cw.getName());

        setState(cw, viewHolder.mLocalcource_Downlaod_Item_State);

        viewHolder.mLocalcource_Downlaod_Item_State.setVisibility(mVisibility);
        return convertView;
    }

    /**
     * The label starts as the paused text, and each later check overwrites it. A match with the
     * running task gives the downloading text with its percent, for example "正在下载 40%". A match in
     * the waiting queue then gives the waiting text. A match in the failed list with state 2 or 4
     * then gives the retry text. A failed match with any other state leaves the earlier label.
     */
    private void setState(CourseWare cw, TextView tv) {
        DownloadTask currTask = mDownloadRunable.getTask();
        LinkedBlockingQueue<DownloadTask> dlTask = mDownloadRunable.getTasks();
        List<DownloadTask> failTask = mDownloadRunable.getFailTasks();
        tv.setText("已暂停");
        // Must match the format DownloadTask.getUId uses, or no row ever leaves the paused text.
        // For example, userId 7, examId 3, subjectId 12, courseId 40, sectionId 5 and uid 99 give
        // "7_3_12_40_5_99". updateUI builds the same string.
        String tid = cw.getUserId() + "_" + cw.getExamId() + "_"
                + cw.getSubjectId() + "_" + cw.getCourseId() + "_"
                + cw.getSectionId() + "_" + cw.getUid();
        if (currTask != null && tid.equals(currTask.getUId())) {
            tv.setText("正在下载 " + currTask.getPercent() + "%");
        }
        for (DownloadTask downloadTask : dlTask) {

            if (downloadTask.getUId().equals(tid)) {
                tv.setText("等待下载");
            }
        }
        for (DownloadTask task : failTask) {

            if (task.getUId().equals(tid)) {
                int downloadState = task.getDownloadState();
                if (downloadState == 2) {
                    tv.setText("服务器连接失败，轻点重试");
                } else if (downloadState == 4) {
                    tv.setText("服务器连接失败，轻点重试");
                }

            }
        }

    }

    /**
     * Updates the label from the running task right away. If either list snapshot exists, the
     * CourseWare and label are stored in the row's tags and a message is posted, so the full pass
     * over the queued and failed tasks runs later on the handler's thread.
     */
    private void setDownLoadState(CourseWare cw, TextView textView, View convertView) {
        updateUI(task,cw,textView,convertView);
        if (mTasks != null || mFailTask != null) {
            convertView.setTag(R.id.tag_second, cw);
            convertView.setTag(R.id.tag_third, textView);
            Message message = handler.obtainMessage();
            message.what = UPDATEUI_LOADING;
            message.obj = convertView;
            handler.sendMessage(message);
        }
    }

    protected static final int UPDATEUI_LOADING = 0;
    protected static final int UPDATEUI_ALL = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEUI_LOADING:
                    View convertView = (View) msg.obj;
                    // Reads back the row data that setDownLoadState stored in tags before posting,
                    // because only the view travels in the message.
                    CourseWare cw = (CourseWare) convertView.getTag(R.id.tag_second);
                    TextView textView = (TextView) convertView.getTag(R.id.tag_third);
                    // Runs updateUI for each queued task and then for each failed task. Tasks that
                    // do not match leave the label alone, so the last matching task decides the
                    // text.
                    Iterator<DownloadTask> mTaskIterator = mTasks.iterator();
                    while (mTaskIterator.hasNext()) {
                        updateUI(mTaskIterator.next(), cw, textView, convertView);
                    }
                    for (int i = 0; i < mFailTask.size(); i++) {
                        updateUI(mFailTask.get(i), cw, textView, convertView);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With a null task, the label shows the paused text with the percent stored by DownLoadService
     * for this CourseWare. With a matching task, the text depends on its state, 0 to 4, and any
     * other state leaves the text unchanged. A task that does not match changes nothing.
     */
    public void updateUI(DownloadTask downloadTask, CourseWare cw, TextView textView, View convertview) {
        String mUid = cw.getUserId() + "_" + cw.getExamId() + "_"
                + cw.getSubjectId() + "_" + cw.getCourseId() + "_"
                + cw.getSectionId() + "_" + cw.getUid();
        if (downloadTask == null) {
            textView.setText("已暂停" + DownLoadService.getDownload(mContext, cw).getPercent() + "%");
        } else if (downloadTask.getUId().equals(mUid)) {
            switch (downloadTask.getDownloadState()) {
                case 0:
                    textView.setText("正在下载 " + downloadTask.getPercent() + "%");
                    // When the running task reaches 100, the fragment reloads its list, so the
                    // finished row is redrawn from fresh data.
                    if (downloadTask.getPercent() == 100) {
                        fragment.refresListView();
                    }
                    break;
                case 1:
                    textView.setText("已暂停 " + downloadTask.getPercent() + "%");
                    break;
                case 2:
                    textView.setText("服务器连接失败，轻点重试");
                    break;
                case 3:
                    textView.setText("等待下载");
                    break;
                case 4:
                    textView.setText("服务器连接失败，轻点重试");
                    break;
            }
            // Records the last matched task on the row view under tag_first, whatever its state.
            convertview.setTag(R.id.tag_first, downloadTask);
        }
    }

    public List<CourseWare> getCws() {
        return cws;
    }

    /**
     * Replacing the list also refreshes the download snapshots through the overridden
     * notifyDataSetChanged.
     */
    public void setCws(List<CourseWare> cws) {
        this.cws = cws;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public CheckBox mLocalcource_Cb;
        public TextView mLocalcource_Downlaod_Item_State;
        TextView tvChapter;
        TextView tvName;
        ImageView iv1;
    }

    @Override
    public void notifyDataSetChanged() {
        // The runable is fetched again on every refresh, so the rows bound next see the current
        // queue and failed list.
        mDownloadRunable = GlobalModel.getInstance().getDownloadRunable();
        mTasks = mDownloadRunable.getTasks();
        task = mDownloadRunable.getTask();
        if (task != null) {
            System.out.println(task);
        }
        mFailTask = mDownloadRunable.getFailTasks();
        if(mTasks!=null&&mFailTask!=null) {
            System.out.println("mTasks:" + mTasks.size());
            System.out.println("mFialTask" + mFailTask.size());
        }
        super.notifyDataSetChanged();
        CommonUtils.log(tag, "notifyDataSetChanged");
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

}
