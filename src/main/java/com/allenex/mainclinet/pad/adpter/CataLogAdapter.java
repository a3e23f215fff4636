/*
 * Binds a list of CourseWare to rows showing chapter and name, drawing the row at currCwIndex in
 * red and all other rows in black. Callers replace the list with setCws or move the highlight with
 * setCurrCwIndex, and both calls redraw the list through notifyDataSetChanged.
 */
package com.allenex.mainclinet.pad.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.util.LayoutManager;

import java.util.List;

/**
 * 课件目录列表
 */
public class CataLogAdapter extends BaseAdapter {
	private List<CourseWare> cws;
	private static final int LIST_HEIGHT = 50;
	/**
	 * Starts at 0, so the first row is highlighted until setCurrCwIndex is called. An index
	 * outside the list highlights no row.
	 */
	private int currCwIndex;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public CataLogAdapter(Context context, List<CourseWare> cws) {
		this.mContext = context;
		this.cws = cws;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list asks for no items or views.
		return cws == null ? 0 : cws.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cws.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_catalog_list,
					null);
			viewHolder.tvChapter = (TextView) convertView
					.findViewById(R.id.tv_chapter);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			// The row height is LIST_HEIGHT passed through LayoutManager.dip2px. It is set only
			// when a row is first inflated, and recycled rows keep it.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_HEIGHT));
			convertView.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CourseWare cw = this.cws.get(position);
		viewHolder.tvChapter.setText(cw.getChapter());
		viewHolder.tvName.setText(cw.getName());
		if (position == currCwIndex) {
			viewHolder.tvChapter.setTextColor(mContext.getResources().getColor(
					R.color.allenex_red));
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(
					R.color.allenex_red));
		} else {
			// A recycled row may still carry the red colour from an earlier position, so every row
			// that is not current is reset to black each time it is bound.
			viewHolder.tvChapter.setTextColor(Color.BLACK);
			viewHolder.tvName.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvChapter;
		TextView tvName;
		ImageView iv1;
	}

	public List<CourseWare> getCws() {
		return cws;
	}

	public void setCws(List<CourseWare> cws) {
		
		this.cws = cws;
		notifyDataSetChanged();
	}

	public int getCurrCwIndex() {
		return currCwIndex;
	}

	public void setCurrCwIndex(int currCwIndex) {
		this.currCwIndex = currCwIndex;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
