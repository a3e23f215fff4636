/*
 * Shows a list of CourseWare rows with chapter, name and an arrow icon. When setDownload(true) has
 * been called, the rows that DownLoadDao reports as downloaded are drawn in the areaschildren
 * colour with the down arrow, and the others in black with the normal arrow. A separate
 * constructor flag, downloaded, makes isEnabled turn already-downloaded rows off. Both checks
 * query DownLoadDao each time a row is bound or tested.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

public class MyCourseAdapter extends BaseAdapter {

    private Context mContext;
    private List<CourseWare> cws;
    private LayoutInflater mLayoutInflater;
    private boolean downloaded;
    /**
     * Controls only the colouring in getView. setDownload does not refresh the list, so the change
     * shows when rows are next bound.
     */
    private boolean isDownload;
    private DownLoadDao mDownLoadDao;
    private static final int LIST_HEIGHT = 55;

    public MyCourseAdapter(Context context, List<CourseWare> cws,
                           boolean downloaded) {
        mContext = context;
        this.cws = cws;
        this.downloaded = downloaded;
        mLayoutInflater = LayoutInflater.from(context);
        mDownLoadDao = new DownLoadDao(context);
    }

    public int getCount() {
        return cws == null ? 0 : cws.size();
    }

    public Object getItem(int position) {
        return cws.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_mycourse_list,
                    null);
            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arraw);
            viewHolder.tvChapter = (TextView) convertView
                    .findViewById(R.id.tv_chapter);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    LayoutManager.dip2px(mContext, LIST_HEIGHT));
            convertView.setLayoutParams(params);
            // 将holder绑定到convertView
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 将数据显示到控件上
        CourseWare cw = cws.get(position);
        viewHolder.tvChapter.setText(cw.getChapter());
        viewHolder.tvName.setText(cw.getName());

        // When the flag is off, the colours and arrow are not touched, so a recycled view keeps
        // whatever the previous bind set.
        if (isDownload) {
            if (mDownLoadDao.hasDownload(cw)) {
                viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(
                        R.color.areaschildren));
                viewHolder.tvName.setTextColor(mContext.getResources().getColor(
                        R.color.areaschildren));
                viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw_down));
            } else {
                viewHolder.tvChapter.setTextColor(mContext.getResources()
                        .getColor(android.R.color.black));
                viewHolder.tvName.setTextColor(mContext.getResources()
                        .getColor(android.R.color.black));
                viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arraw));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvChapter;
        TextView tvName;
        ImageView ivArrow;
    }

    public List<CourseWare> getCws() {
        return cws;
    }

    public void setCws(List<CourseWare> cws) {
        this.cws = cws;
        notifyDataSetChanged();
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * With downloaded false, every row is enabled. With it true, a row is disabled exactly when
     * DownLoadDao reports its CourseWare as downloaded.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean result = true;
        CourseWare cw = cws.get(position);
        if (downloaded) {
            boolean hasDownload = mDownLoadDao.hasDownload(cw);
            if (hasDownload) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

}
