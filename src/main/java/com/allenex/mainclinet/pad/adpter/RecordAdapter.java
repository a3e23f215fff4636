/*
 * Lists local study records, with each row showing a name, a log text and a delete button whose
 * visibility is the record's status. One GestureDetector serves all rows: each row's touch
 * listener stores the touched row in the shared view field and forwards events, and the gesture
 * listener reads that row's id, set to its position, to find the record. A tap starts playback
 * after checks for closed courses, finished local downloads and network state, then opens
 * PlayVideoActivity. A rightward swipe toggles the delete button, and confirming it deletes the
 * record from the database and the list.
 */
package com.allenex.mainclinet.pad.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.NetWorkUtil;

import java.util.List;

/**
 * 本地记录适配器
 */
public class RecordAdapter extends BaseAdapter {

	/**
	 * Row height in dp, converted by LayoutManager.dip2px.
	 */
	private static final int LIST_HEIGHT = 50;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Kept as passed in, with no copy, so deleting a record or calling clear changes the caller's
	 * list.
	 */
	private List<StudyLog> records;
	private DownLoadDao mDownLoadDao;

	private StudyLogDao studyLogDao;
	
	/**
	 * The row most recently touched. The touch listener writes it, and GestureListener reads it to
	 * know which row a gesture belongs to.
	 */
	private View view;
	
	private GestureDetector gd = null;

	public RecordAdapter(Context context, List<StudyLog> records) {
		this.mContext = context;
		this.records = records;
		mLayoutInflater = LayoutInflater.from(context);
		
		studyLogDao = new StudyLogDao(context);
		mDownLoadDao = new DownLoadDao(context);
		// A single detector for all rows, so its callbacks depend on view being set before each
		// event is forwarded.
		gd = new GestureDetector(mContext, new GestureListener());
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_record_list,
					null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.rtv_name);
			viewHolder.tvRecord = (TextView) convertView
					.findViewById(R.id.rtv_record);
			viewHolder.btnDelete = (Button) convertView.findViewById(R.id.recorddel);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext,
							LIST_HEIGHT));
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//以下代码是绑定手势滑动事件
		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				view = v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.color.allenex_orange);
				} else
					v.setBackgroundResource(0);
				return gd.onTouchEvent(event);
			}
		});
		final StudyLog record = records.get(position);
		viewHolder.tvName.setText(record.getName());
		viewHolder.tvRecord.setText(record.getLog());
		// Status holds View.VISIBLE or View.GONE as a short, so it goes straight into
		// setVisibility.
		viewHolder.btnDelete.setVisibility(record.getStatus());
		// The row id is its position, which the gesture handlers read back as the record index.
		convertView.setId(position);
		return convertView;
	}

	private void playVideo(int position){
		// A tap first hides an open delete button. The params bundle then picks the path. A closed
		// course only shows a notice. Intermodule 1 checks the DAO using ids copied into a new
		// CourseWare: a finished download plays at once, and otherwise online viewing is offered.
		// Any other value goes to the online path.
		StudyLog studyLog = records.get(position);
		if(studyLog.getStatus() == View.VISIBLE)
			studyLog.setStatus((short) View.GONE);
		notifyDataSetChanged();
		
		final Bundle bundle = studyLog.getParams();
		if(bundle.getBoolean("isClose")){
			
			new AlertDialog.Builder(mContext)
			.setTitle("提示")
			.setMessage("很抱歉，本课程已关闭")
			.setPositiveButton("确定", null)
			.show();
		}else{
			if(studyLog.getIntermodule() == 1){
				
				CourseWare cw = new CourseWare();
				cw.setUid(studyLog.getCoursewareId());
				cw.setExamId(studyLog.getExamId());
				cw.setSubjectId(studyLog.getSubjectId());
				cw.setCourseId(studyLog.getCourseId());
				cw.setSectionId(studyLog.getSectionId());
				
				boolean hasDown = mDownLoadDao.hasDownloadFinish(cw);
				if(!hasDown){
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("很抱歉，本课程已删除，是否在线观看？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playVideo(bundle);
						}
					})
					.show();
					
				}else{
					play(bundle);
					
				}
			}else{
				playVideo(bundle);
			}
			
		}
	}
	
	private void playVideo(final Bundle bundle) {

		// Online path: with no connection only a notice appears. When is3GNotify reports a mobile
		// connection the user must confirm, and here the negative button starts playback while the
		// positive one just closes.
		if(!NetWorkUtil.isNetworkConnected(mContext)){
			
			new AlertDialog.Builder(mContext)
			.setTitle("提示")
			.setMessage("请您连接网络")
			.setPositiveButton("确定", null)
			.show();
			
		}else{
			if(NetWorkUtil.is3GNotify(mContext)){
				
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						play(bundle);
					}
				})
				.show();
			}else{

				play(bundle);
			}
			
		}
	}
	
	private void play(Bundle bundle){
		
		// Passes the record's bundle unchanged to PlayVideoActivity as extras.
		Intent mIntent = new Intent(mContext, PlayVideoActivity.class);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);
	}

	private void removeListItem(View v, final int position, final boolean present){
		
		// With present true it deletes the database row by uid and then the list entry, which
		// shifts later records up one position. With present false it toggles the button's status
		// and installs a click listener that asks for confirmation before calling back with true.
		StudyLog record = records.get(position);
		if(present){
            
			studyLogDao.deleteById(record.getUid());
			record.setStatus((short) View.GONE);
			records.remove(position);
		}else{
			if(record.getStatus() == View.GONE){
				record.setStatus((short) View.VISIBLE);
			}else{
				record.setStatus((short) View.GONE);
			}
			
			// The listener is set on the delete button v. The position is read from its row when the
			// delete is confirmed, because rows move up after an earlier delete.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View deleteButton) {
					
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("是否要删除该记录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeListItem(deleteButton, ((View) deleteButton.getParent()).getId(), true);
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}
			});
		}
		
		// Rebinds the rows so that button visibility and row ids follow the change.
		notifyDataSetChanged();
	
	}
	

	public List<StudyLog> getRecords() {
		return records;
	}

	public void setRecords(List<StudyLog> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the shared list itself rather than replacing the reference.
		records.clear();
		notifyDataSetChanged();
	}
	
	private static final class ViewHolder {

		TextView tvName;

		TextView tvRecord;
		
		Button btnDelete;
	}
	
	private final class GestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Set once the current gesture has toggled the delete button, so the many scroll events and
		 * the fling of one swipe toggle it only once. onDown clears it for the next gesture.
		 */
		private boolean swiped;

		public void onShowPress(MotionEvent e) {
			Log.d("GestureListener", "onShowPress");
		}

		public boolean onSingleTapUp(MotionEvent e) {
			Log.d("GestureListener", "onSingleTapUp");
			// view is the row under this tap, and its id is the position set in getView.
			playVideo(view.getId());
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d("GestureListener", "onScroll");
			// Only rightward movement counts: from x 100 to x 102 the difference of 2 exceeds 1
			// and toggles, while a leftward or level drag does nothing.
			if (!swiped && e2.getX() - e1.getX() > 1) {
				swiped = true;
				ViewHolder holder = (ViewHolder)view.getTag();
				removeListItem(holder.btnDelete,view.getId(),false);
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
			Log.d("GestureListener", "onLongPress");
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("GestureListener", "onFling");

			// Uses the same rightward test as onScroll, so whichever callback sees the swipe first
			// toggles it.
			if (!swiped && e2.getX() - e1.getX() > 1) {
				swiped = true;
				ViewHolder holder = (ViewHolder)view.getTag();
				removeListItem(holder.btnDelete,view.getId(),false);
			}
			return true;
		}

		public boolean onDown(MotionEvent e) {
			Log.d("GestureListener", "onDown");
			// Returning true claims the gesture, so the scroll, fling and tap callbacks follow.
			swiped = false;
			return true;
		}

	}
}
