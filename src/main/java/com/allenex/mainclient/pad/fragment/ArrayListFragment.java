/*
 * Shows a list whose adapter reports 100 rows, each a fixed-height row inflated from
 * item_mycourse_list, while a separate path builds a sample exam tree and flattens its subjects.
 * onCreate attaches the adapter before onCreateView inflates local_view_playcontent, and
 * onViewCreated then calls the empty initView. initTestData fills mExams and hands it to
 * setSubjects, which rebuilds the subjects field; the adapter reads neither field.
 */
package com.allenex.mainclient.pad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.R;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ArrayListFragment extends ListFragment {
	private String tag = "ArrayListFragment";
	private ArrayList<Exam> mExams;
	private ArrayList<Subject> subjects;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_view_playcontent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is attached in onCreate, before the list view exists; rows are produced only
		// later, when the list calls getView.
		setListAdapter(new MyAdapter(getActivity()));
	}

	private void initView(View view) {
	}

	// 测试用
	private void initTestData() {
		// Builds one exam with three subjects; only the first subject gets courses, four of them,
		// where the first holds one unnamed section of 30 courseware items and the second holds 10
		// sections of 10 items each.
		mExams = new ArrayList<Exam>();
		Exam exam1 = new Exam();
		exam1.setName("注册会计师");
		// 科目
		ArrayList<Subject> subjects1 = new ArrayList<Subject>();
		Subject subject1 = new Subject();
		subject1.setYear(2013);
		subject1.setName("会计");
		subjects1.add(subject1);
		// 所有课程列表
		List<Course> courses1 = new ArrayList<Course>();
		Course course1 = new Course();
		course1.setName("李明预科班");
		courses1.add(course1);
		// 课程下的所有章节 及课件
		List<Section> ss = new ArrayList<Section>();
		Section section1 = new Section();
		section1.setName("");
		// 章节下的所有课件
		ArrayList<CourseWare> cws = new ArrayList<CourseWare>();
		// Labels run from 1 to 30, e.g. i = 0 gives chapter '第1讲：' and name '企业全面预算管理(1)'.
		for (int i = 0; i < 30; i++) {
			CourseWare cw = new CourseWare();
			cw.setChapter("第"+ (i + 1) + "讲：");
			cw.setName("企业全面预算管理("+ (i + 1) + ")");
			cws.add(cw);
		}
		section1.setCourseWare(cws);
		ss.add(section1);
		course1.setSection(ss);

		Course course2 = new Course();
		course2.setName("赵华预科班");
		courses1.add(course2);

		List<Section> ss2 = new ArrayList<Section>();
		for (int i = 0; i < 10; i++) {
			Section section = new Section();
			section.setName("第" + (i + 1) + "章");
			section.setDescription("（第1-10讲/时长:02:03:59）");
			ArrayList<CourseWare> cws2 = new ArrayList<CourseWare>();
			for (int j = 0; j < 10; j++) {
				CourseWare cw = new CourseWare();
				cw.setChapter("第"+ (j + 1) + "讲：");
				cw.setName("企业全面预算管理("+ (j + 1) + ")");
				cws2.add(cw);
				// Setting the same list on every inner pass leaves each section with its own
				// complete list of ten once the loop ends.
				section.setCourseWare(cws2);
			}
			ss2.add(section);
		}
		course2.setSection(ss2);

		Course course3 = new Course();
		course3.setName("钱伟预科班");
		courses1.add(course3);

		Course course4 = new Course();
		course4.setName("东奥名师英语题突破班东奥名师英语题突破班东奥名师英语题突破班");
		courses1.add(course4);

		subject1.setCourse(courses1);
		exam1.setSubject(subjects1);

		Subject subject2 = new Subject();
		subject2.setYear(2013);
		subject2.setName("审计");
		subjects1.add(subject2);

		Subject subject3 = new Subject();
		subject3.setYear(2013);
		subject3.setName("英语词汇");
		subjects1.add(subject3);

		mExams.add(exam1);

		// With the single exam above, setSubjects leaves subjects holding three entries, in the
		// order they were added.
		setSubjects(mExams);
	}

	/**
	 * Replaces subjects with a new list of every Subject from every exam, in exam order; exams
	 * whose subject list is null add nothing, an empty exams list yields an empty list, and a null
	 * argument throws.
	 */
	public void setSubjects(List<Exam> exams) {
		subjects = new ArrayList<Subject>();
		for (Exam exam : exams) {
			List<Subject> ss = exam.getSubject();
			if (ss != null) {
				for (Subject subject : ss) {
					subjects.add(subject);
				}
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Row height in dp, converted to pixels per device by LayoutManager.dip2px in getView.
		 */
		private static final int LIST_HEIGHT = 55;
		private Context mContext;
		private List<CourseWare> cws;
		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context context) {
			this.mContext = context;
			this.cws = cws;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count is fixed at 100 and does not depend on the cws field or any data the
			// fragment holds.
			return 100;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and get a ViewHolder stored as the tag; recycled rows read
			// that holder back instead of repeating the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_mycourse_list,
						null);
				viewHolder.tvChapter = (TextView) convertView
						.findViewById(R.id.tv_chapter);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				
				// Inflating with a null parent drops the root layout params from the XML, so full
				// width and the converted LIST_HEIGHT are set here.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LayoutManager.dip2px(mContext, LIST_HEIGHT));
				convertView.setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CommonUtils.log(tag, "getView");
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvChapter;
		TextView tvName;
		ImageView iv1;
	}
}
