/*
 * Downloads one courseware for offline use. download() first fetches the M3U8 playlist, saves it
 * and collects its segment URLs into the task's file list. It then fetches the lecture HTML,
 * rewrites its css, js and img references to bare file names, appends their URLs and saves the
 * page. Last, it fetches every listed file into a video/ or lecture/ folder under the task's
 * toPath plus uid. Progress is finished files over listed files: it is stored through DownLoadDao,
 * then either broadcast on completion or passed to the handler, which refreshes the adapters held
 * in GlobalModel.
 */
package com.allenex.mainclient.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.jni.FileJNILib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 下载课件具体的操作类
 *
 */
public class CourseWareDLExecutor {
	
	/**
	 * Broadcast action sent once a task reaches 100 percent, with extra finishState set to 2.
	 */
	private static final String UPDATE_ACTION = "com.allenex.action.dlchange";
	private Context mContext;
	private DownLoadDao mDownLoadDao;
	/**
	 * Replaced by each download() call; every private step reads the task from here.
	 */
	private DownloadTask currTask;//当前要下载课件
	private Handler  handler;
	/**
	 * One client is reused for all requests, so a failed response must be aborted before the next
	 * request.
	 */
	private DefaultHttpClient defaultHttpClient;
	/**
	 * Set to true on every download(); while true, files ending in ts pass through
	 * FileJNILib.videoCrypt before they are written.
	 */
	private boolean isCrypt;
	
	public CourseWareDLExecutor(Context context){
		// A Handler made with no Looper argument binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one. Message 2 refreshes only the courseware
		// list adapter; message 3 refreshes it and the section adapter.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 2){//更新课件列表
					BaseAdapter mLocalCourceDownLoadAdapter = GlobalModel.getInstance().getmLocalCourceDownloadAdapter();
					if(mLocalCourceDownLoadAdapter != null){
						mLocalCourceDownLoadAdapter.notifyDataSetChanged();
					}
				} else if(msg.what == 3){ // 更新课件进度
					BaseAdapter mLocalCourceDownLoadAdapter = GlobalModel.getInstance().getmLocalCourceDownloadAdapter();
					if (mLocalCourceDownLoadAdapter != null) {
						mLocalCourceDownLoadAdapter.notifyDataSetChanged();
					}
					BaseExpandableListAdapter mBaseExpandableListAdapter = GlobalModel.getInstance().getmLocalDownloadCourseSectionAdapter();
					if(mBaseExpandableListAdapter != null){
						mBaseExpandableListAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		defaultHttpClient = new DefaultHttpClient();
		mContext = context;
		mDownLoadDao = new DownLoadDao(mContext);
	}
	
	/**
	 * The order matters: downloadFile reads the file list that the two resolve steps fill. Each
	 * resolve step returns early while the task is paused.
	 */
	public void download(DownloadTask task) throws DownloadException{
		isCrypt = true;
		currTask = task;
		checkCourseWareVersion();
		// m3u8
		resolveM3U8File();
		// html
		resolveLecture();
		// ts 
		downloadFile();
	}
	
	/**
	 * 检查课件的版本 
	 */
	private void checkCourseWareVersion() {
	}

	/**
	 * 下载文件列表中的文件
	 * @throws DownloadException 
	 */
	private void downloadFile() throws DownloadException{
		// A null or empty list means the earlier steps yielded nothing to fetch; the error uses
		// code 0.
		if(currTask.getFileList() == null || currTask.getFileList().isEmpty()){
			throw new DownloadException("M3U8文件404,下载失败",0);
		}
		for(String url : currTask.getFileList()){
			if(currTask.getDownloadState() == DownloadTask.PAUSE){
				break;
			}
			String file = url.substring(url.lastIndexOf("/") + 1); 
			File path = new File( getPath(url));
			if(!path.exists()){
				path.mkdirs();
			}
			File videoFile = new File(path.getPath() + "/" + file);
			// A file already on disk counts as finished without a request, so a restarted task
			// skips what it already fetched.
			if(videoFile.exists()){
				currTask.getFinishedFileList().add(url);
				updateCurrTaskPerc(currTask);
				continue;
			}
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse response = defaultHttpClient.execute(get);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status of 400 or higher fails the whole task with code 1; network errors
				// below use code 2.
				if(statusCode >= 400){
					get.abort(); // 释放连接，否则下一次请求会失败
					throw new DownloadException("ts文件" + statusCode + ",下载失败",1);
				}
				byte[] b = EntityUtils.toByteArray(response.getEntity());
				int lastIndexOf = url.lastIndexOf(".");
				String suffix =  url.substring(lastIndexOf+1);
				if (isCrypt && suffix.equals("ts")) {
					b = FileJNILib.videoCrypt(b);
				}
				writeFile(b, videoFile);
				currTask.getFinishedFileList().add(url);
				// 更新当前下载任务集合中的文件下载进度
				updateCurrTaskPerc(currTask);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new DownloadException("ts下载失败",2);
			} catch (IOException e) {
				e.printStackTrace();
				throw new DownloadException("ts下载失败",2);
			}
		}
	}
	/**
	 * 更新当前下载任务集合中的文件下载进度
	 * @param currTask
	 */
	private void updateCurrTaskPerc(DownloadTask currTask) {
		// For example, 3 of 8 listed files gives 37.5, stored as 37. The list includes the
		// lecture's css, js and img files, so they count toward progress.
		double percDouble = (double)currTask.getFinishedFileList().size()/(double)currTask.getFileList().size()*100;
		if(percDouble != currTask.getPercent()){
			currTask.setPercent((int)percDouble);
			//通知页面更新 进度
			Log.i("test", "percent = " + currTask.getPercent());
			mDownLoadDao.updatePerc(currTask);
			// At 100 a broadcast is sent instead of handler message 3, so the adapters are not
			// refreshed through the handler for the final step.
			if(currTask.getPercent() == 100){
				Intent intent = new Intent();
				intent.setAction(UPDATE_ACTION);
				intent.putExtra("finishState", 2);//下载完成
				mContext.sendBroadcast(intent);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
		
	}

	/**
	 * 
	 * 下载并解析课件的html文件
	 * @throws DownloadException 
	 */
	private void resolveLecture() throws DownloadException{
		//1:解析页面。 2：下载css.js 页面 3：页面中路径改为本地路径
		HttpGet get = new HttpGet(currTask.getCwUrl());
		
		// Stays null unless the page is fetched, so finally closes only a writer that was opened.
		FileWriter fileWriter = null;
		try {
			if(currTask.getDownloadState() == DownloadTask.PAUSE){
				return;
			}
			
			HttpResponse response = defaultHttpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 400){
				get.abort(); // 释放连接，否则下一次请求会失败
				throw new DownloadException("讲义文件" + statusCode + ",下载失败",1);
			}
			byte[] b = EntityUtils.toByteArray(response.getEntity());
			// The body is decoded as UTF-8 whatever charset the response declares.
			String htmlContent = new String(b,"UTF-8");
			
			int lastIndexOf = currTask.getCwUrl().lastIndexOf("/");
			String rootUrl = currTask.getCwUrl().substring(0,lastIndexOf+1);
			
			List<String> list = new ArrayList<String>();
			// 收集html中包含的js,css,img 等文件 并替换html中的相对路径
			htmlContent = parseHtmlDownloadFile(htmlContent,rootUrl,list);
			
			// Added after the playlist segments, so downloadFile fetches the video before the page
			// assets.
			currTask.getFileList().addAll(list);
			
			String cwUrl = currTask.getCwUrl();
			String file = cwUrl.substring(cwUrl.lastIndexOf("/") + 1);
			File path = new File(getPath(cwUrl));
			if(!path.exists()){
				path.mkdirs();
			}
			// The rewritten page refers to bare file names, and getPath sends every non-m3u8,
			// non-ts file into the same lecture/ folder, so those names resolve locally.
			File lectureFile = new File(path.getPath() + "/" + file);
			fileWriter = new FileWriter(lectureFile);
			fileWriter.write(htmlContent);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new DownloadException("讲义下载失败",2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("讲义网络错误",2);
		}  finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A close failure here replaces any exception thrown in the try block and uses
					// code 3.
					throw new DownloadException("文件关闭失败",3);
				}
			}
		}
		
	}
	
	/**
	 * 将byte数组保存到文件中
	 * @param b
	 * @param videoFile
	 * @throws DownloadException
	 */
	private void writeFile(byte[] b,File videoFile) throws DownloadException{
		FileOutputStream fout = null;
		// 先写到临时文件，写完才改名：中断留下的半个文件不会被当作已下载
		File part = new File(videoFile.getPath() + ".part");
		try {
			fout = new FileOutputStream(part);
			fout.write(b, 0, b.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DownloadException("文件保存失败",3);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("文件保存失败",3);
		} finally{
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件保存失败",3);
				}
			}
		}
		// Only a completed rename makes the file visible under its final name; a failure leaves
		// the .part file and raises code 3.
		if (!part.renameTo(videoFile)) {
			throw new DownloadException("文件保存失败",3);
		}
	}
	
	/**
	 *  下载视频 m3u8 文件
	 * @throws DownloadException 
	 */
	private void resolveM3U8File() throws DownloadException{
		HttpGet get = new HttpGet(currTask.getVideoUrl());
		
		FileWriter fileWriter = null;
		try {
			if(currTask.getDownloadState() == DownloadTask.PAUSE){
				return;
			}
			
			HttpResponse response = defaultHttpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 400){
				get.abort(); // 释放连接，否则下一次请求会失败
				throw new DownloadException("M3U8文件" + statusCode + ",下载失败",1);
			}
			String resultString = EntityUtils.toString(response.getEntity());
			
			String videoUrl = currTask.getVideoUrl();
			String file = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
			File path = new File(getPath(videoUrl));
			if(!path.exists()){
				path.mkdirs();
			}
			// The playlist is saved unchanged; only its segment URLs are resolved for downloading.
			File m3u8File = new File(path.getPath() + "/" + file);
			fileWriter = new FileWriter(m3u8File);
			fileWriter.write(resultString);
			// Lines that are neither blank nor comments ("#") are segment URLs, relative ones taken
			// against the playlist's directory.
			String[] split = resultString.split("\n");
			
			for(int i = 0; i < split.length; i++){
				if(!split[i].trim().isEmpty() && !split[i].startsWith("#")){
					int lastIndexOf = currTask.getVideoUrl().lastIndexOf("/");
					currTask.getFileList().add(toAbsolutePath(
									currTask.getVideoUrl().substring(0,lastIndexOf+1), 
									split[i].trim()));//M3U8的子目录;
				}
			}
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new DownloadException("M3U8下载失败",2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("M3U8网络错误",2);
		}  finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件关闭失败",3);
				}
			}
		}
	}
	
	
	/**
	 * The suffix is the text after the last "." of the URL. m3u8 and ts go to toPath + uid +
	 * "/video/", anything else to ".../lecture/", and a null or empty URL gives "".
	 */
	private String getPath(String url){
		String path ="";
		if(url != null && !url.equals("")){
			int lastIndexOf = url.lastIndexOf(".");
			String suffix = url.substring(lastIndexOf+1);
			if(suffix.equals("m3u8") || suffix.equals("ts")){
				path = currTask.getToPath()+  currTask.getUId() + "/"+ "video/";
			} else {
				path = currTask.getToPath()+  currTask.getUId() + "/"+ "lecture/";
			} 
		} 
		return path;
	}
	
	/**
	 * 解析html中包含的css js等 并添加到toList集合中去
	 * @param htmlContent
	 * @param rootUrl
	 * @param toList
	 */
	private String parseHtmlDownloadFile(String htmlContent,String rootUrl,List<String> toList){
		// Each absolute URL is added once; the contains check drops repeats. Each reference is cut
		// to the text after its last "/", so "css/main.css" becomes "main.css" in the saved page.
		Document doc = Jsoup.parse(htmlContent);  
		Elements css = doc.select("link");
		Elements js = doc.select("script");
		Elements img = doc.select("img");
		
		for (Element e : css) {
			String href = e.attr("href");
			String toAbsolutePath = toAbsolutePath(rootUrl,href);
			if(!toList.contains(toAbsolutePath)){
				toList.add(toAbsolutePath(rootUrl,href));
			}
			e.attr("href",href.substring(href.lastIndexOf("/")+1));
		}
		for (Element e : js) {
			// Inline scripts have no src and are left untouched.
			if (!e.hasAttr("src")) {
				continue; // 内嵌脚本，没有要下载的文件
			}
			String src = e.attr("src");
			String toAbsolutePath = toAbsolutePath(rootUrl,src);
			if(!toList.contains(toAbsolutePath)){
				toList.add(toAbsolutePath);
			}
			e.attr("src",src.substring(src.lastIndexOf("/")+1));
		}
		for (Element e : img) {
			String src = e.attr("src");
			String toAbsolutePath = toAbsolutePath(rootUrl,src);
			if(!toList.contains(toAbsolutePath)){
				toList.add(toAbsolutePath);
			}
			e.attr("src",src.substring(src.lastIndexOf("/")+1));
		}
		// Returns the re-serialised document, which the caller writes in place of the fetched
		// page.
		return doc.html();
		
	}
	
	/**
	 * http and https URLs are kept as they are, "//x" takes rootUrl's scheme and "/x" its host;
	 * anything else, including "../x", is appended to rootUrl unchanged.
	 */
	private String toAbsolutePath(String rootUrl,String url){
		String absolutePath = "";
		if(url.startsWith("http://") || url.startsWith("https://")){
			absolutePath = url;
		}else if(url.startsWith("//")){
			absolutePath = rootUrl.substring(0, rootUrl.indexOf("//")) + url;
		}else if(url.startsWith("/")){
			absolutePath = rootUrl.substring(0, rootUrl.indexOf("/", rootUrl.indexOf("//") + 2)) + url;
		}else {
			absolutePath = rootUrl+url;
		}
		return absolutePath;
	}
	
	
}
