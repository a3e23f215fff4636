/*
 * Saves download tasks as rows through TempDowloadDao, then matches those rows against an exam
 * tree to list cached courseware. download turns one task's UId into a Download row, and
 * cacheDownload repeats that for every task in a queue. getCachedDownloadCw reads the current
 * user's rows once and walks exams, subjects, courses, sections and courseware, going deeper at
 * each level only where some row carries that item's uid. deleteAllCacheCw clears the table
 * through the same DAO.
 */
package com.allenex.mainclient.service;

import android.content.Context;

import com.allenex.mainclient.dao.TempDowloadDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TempDownloadService {
	
	/**
	 * A null queue is ignored; each task goes through download, so any task it skips is skipped
	 * here as well.
	 */
	public static void cacheDownload(Context context,LinkedBlockingQueue<DownloadTask> tasks){
		if(tasks!=null){
			for(DownloadTask task:tasks){
				download(context, task);
			}
		}
	}
	
	public static void download(Context context,DownloadTask task){
		if(task==null){
			return;
		}
		
		// 状态为1的任务不记录
		if(task.getDownloadState()==DownloadTask.PAUSE){
			return;
		}else{
			TempDowloadDao download_dao=new TempDowloadDao(context);
			Download download = new Download();
			// The UId must split on underscores into at least six parts, with parts 1 to 5
			// numeric; e.g. "a_2_5_8_13_21" gives exam 2, subject 5, course 8, section 13 and
			// courseware 21. Part 0 is never read. Too few parts throw
			// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException, both
			// before anything is inserted.
			String[] ids = task.getUId().split("_");
			download.setExamId(Integer.parseInt(ids[1]));
			download.setSubjectId(Integer.parseInt(ids[2]));
			download.setCourseId(Integer.parseInt(ids[3]));
			download.setSectionId(Integer.parseInt(ids[4]));
			download.setCoursewareId(Integer.parseInt(ids[5]));
			download_dao.insert(download);
		}
	}
	
	public static List<CourseWare> getCachedDownloadCw(Context context,List<Exam> exams){
		if(exams==null){
			return null;
		}else{
			List<CourseWare> result=new ArrayList<CourseWare>();
			TempDowloadDao dao=new TempDowloadDao(context);
			// Rows are loaded once, for the uid of the user held by GlobalModel, and reused by
			// every level of the walk below.
			List<Download> mDownloads=dao.findAll(GlobalModel.getInstance().getUser().getUid());
			for(Exam exam:exams){
				List<Subject> subjects=exam.getSubject();
				for(Subject subject:subjects){
					// Each level is matched against any row, not against one shared row: with rows
					// (subject 3, course 7) and (subject 4, course 9), course 9 under subject 3
					// still passes. A courseware is returned when its own uid is in some row and
					// every enclosing level also matched some row.
					if(downLoadContainsSubject(mDownloads, subject)){
						List<Course> courses=subject.getCourse();
						for(Course course:courses){
							if(downLoadContainsCource(mDownloads, course)){
								List<Section> sections=course.getSection();
								for(Section section:sections){
									if(downLoadContainsSection(mDownloads, section)){
										ArrayList<CourseWare> cws=section.getCourseWare();
										for(CourseWare cw:cws){
											if(downloadContainsCourceWare(mDownloads, cw)){
												result.add(cw);
												
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return result;
		}
	}
	
	private static boolean downloadContainsCourceWare(List<Download> mDownloads ,CourseWare courseWare){
		for(int k = 0 ; k <mDownloads.size(); k++){
			Download download = mDownloads.get(k);
			if(download.getCoursewareId()==courseWare.getUid()){
				return true;
			}
		}
		return false;
	}
	
	private static boolean allDownloadContainsCourceWare(List<Download> all ,CourseWare courseWare){
		for(int k = 0 ; k <all.size(); k++){
			Download download = all.get(k);
			if(download.getCoursewareId()==courseWare.getUid()){
				return true;
			}
		}
		return false;
	}
	private static boolean downLoadContainsSection(List<Download> mDownloads ,Section section){
		
		for(int j = 0 ; j <mDownloads.size(); j++){
			Download download = mDownloads.get(j);
			if(download.getSectionId()==section.getUid()){
				return true;
			}
		}
		return false;
	}
	private static boolean downLoadContainsCource(List<Download> mDownloads ,Course course){
		
		for(int j = 0 ; j <mDownloads.size(); j++){
			Download download = mDownloads.get(j);
			if(download.getCourseId()==course.getUid()){
				return true;
			}
		}
		return false;
	}
	
	private static boolean downLoadContainsSubject(List<Download> mDownloads ,Subject subject){
		
		for(int i = 0 ; i <mDownloads.size(); i ++){
			Download download = mDownloads.get(i);
			if(download.getSubjectId()==subject.getUid()){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns 0 whatever deleteAll did.
	 */
	public static int deleteAllCacheCw(Context context){
		TempDowloadDao dao=new TempDowloadDao(context);
		dao.deleteAll();
		return 0;
	}

}
