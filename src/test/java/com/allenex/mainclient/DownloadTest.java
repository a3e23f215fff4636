/*
 * Drives MainActivity under Robolectric through the course-download flows: queuing coursewares,
 * following progress, pausing and resuming, deleting, failing and retrying, playing offline and
 * keeping the queue across an exit. Helpers such as my(), local() and tap() click views and drain
 * the main looper, so posted UI work has run before each assertion. The runner works on its own
 * thread, so progress is polled through percent(), which reads the download rows of user 1001.
 * startBlocked() and unlock() share the locked field: an open write transaction parks the runner
 * at its first progress write so intermediate states can be inspected.
 */
package com.allenex.mainclient;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.allenex.mainclient.dao.*;
import com.allenex.mainclient.db.DBHelper;
import com.allenex.mainclient.domain.*;
import com.allenex.mainclient.download.*;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.jni.FileJNILib;
import com.allenex.mainclient.pad.activity.*;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.FileUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test runs in this one landscape screen configuration, so layouts and fragment ids resolve
 * for that qualifier.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class DownloadTest extends AppTest {
	/**
	 * Expected UI texts shared by several tests; MOBILE is the common opening of the mobile-data
	 * prompts, and each test appends the question for its own action.
	 */
	private static final String RETRY = "服务器连接失败，轻点重试", ADDED = "已添加到下载列表中",
			MOBILE = "您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），";
	/**
	 * Set by start(); startBlocked() builds it only when it is still null.
	 */
	private MainActivity main;
	/**
	 * Writable handle whose open transaction holds back the runner's progress writes until
	 * unlock() ends it.
	 */
	private SQLiteDatabase locked;

	@Before
	public void fresh() {
		// Runs reset() first too, so nothing left by an earlier test class leaks in, then removes
		// the download folder so file checks see only this test's output.
		reset();
		delete(new File(FileUtil.getDownloadPath(ctx)));
	}

	/** The download runner and the database are process-wide: each test starts and leaves them as a new process would. */
	@After
	public void reset() {
		// The runner is stopped before its singleton is dropped; otherwise its thread would keep
		// writing to the database closed just below.
		if (GlobalModel.getInstance().getDownloadRunable() != null) GlobalModel.getInstance().getDownloadRunable().stopThread();
		ReflectionHelpers.setStaticField(GlobalModel.class, "mGlobalModel", null);
		// Closing before the field is cleared releases the old connection; the next getInstance()
		// then opens a new one.
		DBHelper.closeDB();
		ReflectionHelpers.setStaticField(DBHelper.class, "mHelper", null);
	}

	@Test
	public void downloadsOneCoursewareAndAllOfACourse() throws Exception {
		// Courseware 100005 is row 0 of course index 1, stored under course 102, section 0.
		start();
		AdapterView<?> flat = my(1);
		tap(flat, 0);
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		// After the tap the chapter text turns the areaschildren colour, which marks it as queued.
		assertEquals(ctx.getColor(R.color.areaschildren), ((TextView) flat.getChildAt(0).findViewById(R.id.tv_chapter)).getCurrentTextColor());
		await(() -> percent(100005) == 100);
		File d = folder(102, 0, 100005);
		assertArrayEquals(cw1("video/video.m3u8"), bytes(d, "video/video.m3u8"));
		// Segments are stored only after FileJNILib.videoCrypt, while the playlist is kept byte
		// for byte.
		assertArrayEquals(FileJNILib.videoCrypt(cw1("video/seg0.ts")), bytes(d, "video/seg0.ts"));
		assertArrayEquals(FileJNILib.videoCrypt(cw1("video/seg1.ts")), bytes(d, "video/seg1.ts"));
		String page = new String(bytes(d, "lecture/lecture.htm"), "UTF-8");
		// The saved page has its css and image references rewritten to bare file names beside it.
		assertTrue(page, page.contains("href=\"lecture.css\"") && page.contains("src=\"slide.png\""));
		for (String f : new String[] { "css/lecture.css", "images/slide.png" })
			assertArrayEquals(cw1("lecture/" + f), bytes(d, "lecture/" + f.split("/")[1]));

		my(0);
		View all = frag(R.id.mycourcefragment).findViewById(R.id.btn_alldownload);
		all.performClick();
		assertEquals("是否要下载全部课程?", answer(BUTTON_POSITIVE));
		assertFalse(all.isEnabled());
		// The sum reaches 400 only when all four coursewares of course 101 report 100.
		await(() -> percent(100001) + percent(100002) + percent(100003) + percent(100004) == 400);
		assertTrue(new File(folder(101, 1012, 100004), "video/seg1.ts").isFile());
	}

	@Test
	public void localCoursesShowLiveProgressPauseAndResumeOneOrAllThenMoveFinished() throws Exception {
		// Queues 100005 to 100007 and returns with the first parked at 25%.
		DownloadRunable runner = startBlocked();
		View v = local(1);
		assertEquals("全部课程累计下载3讲已下载0讲下载中3讲", text(v, R.id.cource_all));
		assertEquals("已下载（0）正在下载（3）", tabs(v));
		AdapterView<?> loading = list(v, 1);
		// Only the head of the queue runs; the other two wait behind it.
		assertEquals("正在下载 25%|等待下载|等待下载", states(loading));
		tap(loading, 0);
		assertEquals("已暂停", states(loading).split("\\|")[0]);
		v.findViewById(R.id.download_all).performClick();
		assertEquals("是否全部暂停?", answer(BUTTON_POSITIVE));
		assertEquals("全部下载", text(v, R.id.download_all));
		unlock();
		// Ending the transaction lets the parked 25% write commit; because the task was paused, no
		// later segment follows.
		await(() -> percent(100005) == 25);
		assertFalse(new File(folder(102, 0, 100005), "video/seg1.ts").exists());
		await(() -> states(loading).equals("已暂停|已暂停|已暂停"));

		network(TYPE_MOBILE);
		tap(loading, 0);
		// On this prompt the negative button is the one that proceeds; the positive one cancels,
		// as the refused-download test shows.
		assertEquals(MOBILE + "是否继续听课", answer(BUTTON_NEGATIVE));
		v.findViewById(R.id.download_all).performClick();
		assertEquals("是否全部下载?", answer(BUTTON_POSITIVE));
		assertEquals(MOBILE + "是否继续听课", answer(BUTTON_NEGATIVE));
		// Page 0 holds finished chapters, so a count of 3 means every row moved out of the loading
		// list.
		await(() -> list(v, 0).getCount() == 3);
		assertEquals(300, percent(100005) + percent(100006) + percent(100007));
		assertEquals("全部课程累计下载3讲已下载3讲下载中0讲", text(v, R.id.cource_all));
		assertEquals("已下载（3）正在下载（0）", tabs(v));
	}

	@Test
	public void localCoursesCountTickSelectAllCancelAndDeleteInSections() throws Exception {
		start();
		// Pointing 100001 at a missing media folder makes it fail, so it stays as a 0% row counted
		// as downloading.
		cw(100001).setUrl(portal("gone"));
		AdapterView<?> sections = my(0);
		// Rows 1, 2 and 5 of course 101's list queue 100001, 100002 and 100004.
		tap(sections, 1);
		tap(sections, 2);
		tap(sections, 5);
		await(() -> percent(100002) + percent(100004) == 200 && GlobalModel.getInstance().getDownloadRunable().getFailTasks().size() == 1);
		View v = local(0);
		AdapterView<?> done = list(v, 0);
		v.findViewById(R.id.localcource_edit).performClick();
		// In edit mode a tap toggles the row's checkbox instead of opening it, and the delete
		// label counts the checked rows.
		tap(done, 1);
		assertTrue(box(done, 1).isChecked());
		assertEquals("删除（1）", text(v, R.id.localcource_delete));
		// Select all is a toggle: the first click checks every row and relabels itself, the second
		// unchecks them all.
		v.findViewById(R.id.localcource_select_all).performClick();
		assertTrue(box(done, 1).isChecked() && box(done, 3).isChecked());
		assertEquals("取消全选", text(v, R.id.localcource_select_all));
		v.findViewById(R.id.localcource_select_all).performClick();
		assertFalse(box(done, 1).isChecked() || box(done, 3).isChecked());
		v.findViewById(R.id.localcource_cancel).performClick();
		// Cancel leaves edit mode and hides the checkboxes again.
		assertEquals(View.INVISIBLE, box(done, 1).getVisibility());
		v.findViewById(R.id.localcource_edit).performClick();
		tap(done, 1);
		v.findViewById(R.id.localcource_delete).performClick();
		assertEquals("是否要删除所选中的1讲课程", answer(BUTTON_POSITIVE));
		// Deleting removes both the download row, so percent() falls to -1, and its folder.
		assertEquals(-1, percent(100002));
		assertFalse(folder(101, 1011, 100002).exists());
		// Deleting one chapter leaves the failed 100001 and the finished 100004 untouched.
		assertEquals("0 100", percent(100001) + " " + percent(100004));
		assertEquals("全部课程累计下载2讲已下载1讲下载中1讲", text(v, R.id.cource_all));
		View course = ((ViewGroup) v.findViewById(R.id.expande_online)).getChildAt(1);
		assertEquals("1/2", text(course, R.id.localcource_downlaoded_num) + "/" + text(course, R.id.localcource_downlaoding_num));
	}

	@Test
	public void aChapterDeletedAndDownloadedAgainIsListedOnce() throws Exception {
		start();
		tap(my(0), 1);
		tap(my(0), 5);
		await(() -> percent(100001) + percent(100004) == 200);
		View v = local(0);
		AdapterView<?> done = list(v, 0);
		v.findViewById(R.id.localcource_edit).performClick();
		// Position 3 of the finished list is 100004.
		tap(done, 3);
		v.findViewById(R.id.localcource_delete).performClick();
		answer(BUTTON_POSITIVE);
		assertEquals(2, done.getCount());
		// Returns to the course page before queuing the same chapter again.
		main.findViewById(R.id.left_button1).performClick();
		tap(my(0), 5);
		await(() -> percent(100004) == 100);
		// A second entry for 100004 would push the finished list past 4 rows.
		assertEquals(4, list(local(0), 0).getCount());
	}

	@Test
	public void playsADownloadedCoursewareOfflineThroughTheLocalServer() throws Exception {
		start();
		tap(my(1), 0);
		await(() -> percent(100005) == 100);
		// With no network the player can reach the files only through the local server.
		network(-1);
		tap(list(local(0), 0), 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		View video = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get().findViewById(R.id.surface_view);
		String url = ReflectionHelpers.getField(video, "path");
		// The path segment is the download folder name built by folder(102, 0, 100005).
		assertEquals("http://localhost:8081/1001_711_7101_102_0_100005/video/video.m3u8", url);
		assertArrayEquals(cw1("video/video.m3u8"), new URL(url).openStream().readAllBytes());
		// The stored segment went through videoCrypt, yet the server returns the stub's plain
		// bytes, so serving reverses that step.
		assertArrayEquals(cw1("video/seg1.ts"), new URL(url.replace("video.m3u8", "seg1.ts")).openStream().readAllBytes());
	}

	@Test
	public void queueIsSavedOnExitAndResumedOnTheNextStartOnWifi() throws Exception {
		DownloadRunable runner = startBlocked();
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException the test can catch; checkPermission allows
		// everything so installing this manager blocks nothing else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			// Two BACK presses exit the app; the three queued rows must already be saved when exit
			// is attempted.
			for (int i = 0; i < 2; i++) main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("BACK twice did not exit");
		} catch (SecurityException exit) {
			assertEquals(3, new TempDowloadDao(ctx).findAll(1001).size());
		} finally {
			System.setSecurityManager(before);
		}
		// The old runner is stopped before the transaction is released, so only the runner built
		// by the next start() continues the queue.
		runner.stopThread();
		unlock();
		reset();
		start();
		await(() -> percent(100005) + percent(100006) + percent(100007) == 300);
		// Resuming the saved queue empties the saved-queue table.
		assertTrue(new TempDowloadDao(ctx).findAll(1001).isEmpty());
	}

	@Test
	public void notFoundAndNetworkErrorFailApartAndTheBroadcastShowsRetry() throws Exception {
		start();
		// The missing media folder gives 100005 a 404 failure.
		cw(100005).setUrl(portal("gone"));
		// The socket is closed at the end of the block, so the port it held is free and the
		// connection for 100006 is expected to be refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			cw(100006).setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/cw/");
		}
		// Queues 100007 first so it runs and parks while the other two wait.
		DownloadRunable runner = startBlocked(2, 0, 1);
		AdapterView<?> loading = list(local(1), 1);
		// Rows are listed in courseware order, not queue order, so the running 100007 comes last.
		assertEquals("等待下载|等待下载|正在下载 25%", states(loading));
		unlock();
		// 100007 finishes and leaves the list; the two failures stay with the retry text.
		await(() -> states(loading).equals(RETRY + "|" + RETRY));
		// Fail tasks keep the order they failed in: the 404 first, the refused connection second.
		assertEquals(DownloadTask.ERROR_404, runner.getFailTasks().get(0).getDownloadState());
		assertEquals(DownloadTask.ERROR, runner.getFailTasks().get(1).getDownloadState());
		cw(100006).setUrl(portal("cw2"));
		// Row 1 is 100006; after retrying with a working URL only 100005's retry row remains.
		tap(loading, 1);
		await(() -> states(loading).equals(RETRY));
		assertEquals(100, percent(100006));
	}

	@Test
	public void aPlaylistWithCrlfCommentsAndBlankLinesAndAPageWithAnInlineScriptAndSameNamedImagesDownloadFully() throws Exception {
		start();
		// The cw3 media folder holds the playlist and page variants named in the test.
		cw(100005).setUrl(portal("cw3"));
		tap(my(1), 0);
		await(() -> percent(100005) == 100);
		File d = folder(102, 0, 100005);
		assertArrayEquals(FileJNILib.videoCrypt(cw1("video/seg1.ts")), bytes(d, "video/seg1.ts"));
		String page = new String(bytes(d, "lecture/lecture.htm"), "UTF-8");
		assertTrue(page, page.contains("<script>document.title"));
	}

	@Test
	public void aServerErrorFailsTheDownloadInsteadOfSavingTheErrorPage() throws Exception {
		start();
		// the network's gateway answers every request with 503 Service Unavailable
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", x -> {
			// The declared length 4 matches the four-byte body.
			x.sendResponseHeaders(503, 4);
			x.getResponseBody().write("busy".getBytes());
			x.close();
		});
		busy.start();
		try {
			cw(100005).setUrl("http://127.0.0.1:" + busy.getAddress().getPort() + "/cw/");
			tap(my(1), 0);
			await(() -> GlobalModel.getInstance().getDownloadRunable().getFailTasks().size() == 1);
			// 0% shows that the error body was not stored as progress.
			assertEquals(0, percent(100005));
		} finally {
			busy.stop(0);
		}
	}

	@Test
	public void anOfflineStartWithoutACachedCourseListLeavesNoSpinnerUp() throws Exception {
		saveUser("student", 1001);
		network(-1);
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Passes only once every dialog shown during the offline start, including any loading
		// spinner, has been dismissed.
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void downloadIsRefusedWithoutSpaceOrNetworkAndAsksFirstOnMobileData() throws Exception {
		start();
		AdapterView<?> flat = my(1);
		// Pointing external storage at a missing volume makes the free-space check fail.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-such-volume"));
		tap(flat, 0);
		assertEquals("内存空间不足，请清理后再试", answer(BUTTON_POSITIVE));
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target"));
		network(-1);
		tap(flat, 0);
		assertEquals("网络异常，请稍后重试", answer(BUTTON_POSITIVE));
		network(TYPE_MOBILE);
		tap(flat, 0);
		assertEquals(MOBILE + "是否继续下载?", answer(BUTTON_POSITIVE));
		// Positive on the mobile prompt cancels, so no download row exists yet.
		assertEquals(-1, percent(100005));
		tap(flat, 0);
		// Negative proceeds, queues the chapter and shows the added toast.
		answer(BUTTON_NEGATIVE);
		assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
		await(() -> percent(100005) == 100);
	}

	@Test
	public void anotherSubjectOpensOnItsFirstCourseAndAClosedCourseDoesNotPlay() throws Exception {
		start();
		// Queues coursewares from different subjects straight through the service, bypassing the
		// list screens.
		new DownLoadService(main).downLoad(Arrays.asList(cw(100001), cw(100005), cw(100008)));
		await(() -> percent(100001) + percent(100005) + percent(100008) == 300);
		View v = local(0);
		AdapterView<?> left = v.findViewById(R.id.expande_online);
		// Positions 2 and 3 of the left list open other subjects, each on its first course, whose
		// titles are checked.
		tap(left, 2);
		assertEquals("王芳习题班", text(v, R.id.localcource_tv_title));
		tap(left, 3);
		assertEquals("赵强冲刺班", text(v, R.id.localcource_tv_title));
		tap(list(v, 0), 0);
		assertEquals("很抱歉，本课程已关闭", answer(BUTTON_POSITIVE));
		// A closed course shows the notice and starts no player.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private void start() throws Exception {
		saveUser("student", 1001);
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// The exam tree must be loaded first: cw() walks it and the download lists are built from
		// it.
		await(() -> GlobalModel.getInstance().getExams() != null);
	}

	/** Downloads course 102's rows (first one first) while the database is held: the runner stops at its first progress write, 25%. */
	private DownloadRunable startBlocked(int... rows) throws Exception {
		// Reuses an activity from an earlier start(), keeping any courseware URLs a test has
		// already changed.
		if (main == null) start();
		locked = DBHelper.getInstance(ctx).getWritableDatabase();
		locked.beginTransaction();
		AdapterView<?> flat = my(1);
		// With no rows given, queues all three coursewares of course 102 in list order; the first
		// tapped row becomes the running task.
		for (int r : rows.length == 0 ? new int[] { 0, 1, 2 } : rows) tap(flat, r);
		DownloadRunable runner = GlobalModel.getInstance().getDownloadRunable();
		await(() -> runner.getTask() != null && runner.getTask().getPercent() == 25);
		return runner;
	}

	private void unlock() {
		// Ending the transaction releases the database lock, letting the parked runner go on.
		locked.setTransactionSuccessful();
		locked.endTransaction();
	}

	private View frag(int id) {
		return main.getSupportFragmentManager().findFragmentById(id).getView();
	}

	private AdapterView<?> my(int course) {
		View v = frag(R.id.mycourcefragment);
		ExpandableListView left = v.findViewById(R.id.expande_online);
		// A group tap toggles it, so the group is tapped only while collapsed.
		if (!left.isGroupExpanded(0)) tap(left, 0);
		// Child 1 + course is picked: course 0 is course 101, course 1 is course 102.
		tap(left, 1 + course);
		v.findViewById(R.id.btnDownload).performClick();
		// Page 1 of the pager is the download list for the selected course.
		return list(v, 1);
	}

	private View local(int page) {
		main.findViewById(R.id.left_button2).performClick();
		idle();
		View v = frag(R.id.localcourcefragment);
		// Page 0 shows finished chapters, page 1 those still downloading.
		v.findViewById(page == 0 ? R.id.localcource_loaded_bt : R.id.localcource_loading_bt).performClick();
		return v;
	}

	private static AdapterView<?> list(View v, int page) {
		idle();
		return ((ViewGroup) v.findViewById(R.id.vPager)).getChildAt(page).findViewById(R.id.cwsList);
	}

	private static void tap(AdapterView<?> l, int pos) {
		// Idling first lets adapter changes lay out the child views that are tapped; idling after
		// runs the handlers' posted work.
		idle();
		l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the click, because the click dismisses the dialog.
		String message = String.valueOf(shadowOf(d).getMessage());
		d.getButton(button).performClick();
		idle();
		return message;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String tabs(View v) {
		return text(v, R.id.localcource_loaded_bt2) + text(v, R.id.localcource_loading_bt2);
	}

	private static String states(AdapterView<?> l) {
		idle();
		StringBuilder sb = new StringBuilder();
		// Joins the state text of the visible rows with "|", giving strings like three states for
		// three rows; rows not laid out are left out.
		for (int i = 0; i < l.getChildCount(); i++) sb.append(i == 0 ? "" : "|").append(text(l.getChildAt(i), R.id.localcource_downlaod_item_state));
		return sb.toString();
	}

	private static CheckBox box(AdapterView<?> l, int pos) {
		idle();
		return l.getChildAt(pos).findViewById(R.id.localcource_cb);
	}

	/**
	 * Returns the live object from the loaded tree, so setUrl on it changes what the runner
	 * fetches; null when no courseware has that uid.
	 */
	private CourseWare cw(int uid) {
		for (Exam e : GlobalModel.getInstance().getExams())
			for (Subject s : e.getSubject())
				for (Course c : s.getCourse())
					for (Section x : c.getSection())
						for (CourseWare w : x.getCourseWare())
							if (w.getUid() == uid) return w;
		return null;
	}

	private int percent(int cw) {
		for (Download d : new DownLoadDao(ctx).findAll(1001)) if (d.getCoursewareId() == cw) return d.getPercent();
		// -1 marks a courseware with no download row, never queued or deleted, unlike a queued one
		// at 0.
		return -1;
	}

	private File folder(int course, int section, int cw) {
		// For example folder(102, 0, 100005) is "1001_711_7101_102_0_100005" under the download
		// path.
		return new File(FileUtil.getDownloadPath(ctx), "1001_711_7101_" + course + "_" + section + "_" + cw);
	}

	private static String portal(String folder) {
		// Swaps "api/" in the portal.url system property for "media/<folder>/", so a base ending
		// in "api/" points at that media folder.
		return System.getProperty("portal.url").replace("api/", "media/" + folder + "/");
	}

	private static byte[] cw1(String file) throws Exception {
		// Stub files are read relative to the working directory.
		return Files.readAllBytes(Paths.get("stubs/data/media/cw1", file));
	}

	private static byte[] bytes(File dir, String path) throws Exception {
		return Files.readAllBytes(new File(dir, path).toPath());
	}

	private static void delete(File f) {
		File[] fs = f.listFiles();
		// listFiles() gives null for a plain or missing file, so recursion stops there and the
		// file itself is deleted.
		if (fs != null) for (File c : fs) delete(c);
		f.delete();
	}
}
