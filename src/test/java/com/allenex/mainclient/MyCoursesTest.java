package com.allenex.mainclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.pad.activity.ListenningActivity;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import portal.PortalServer;

/**
 * Every test runs on a 1280x800 dp screen.
 */
@Config(qualifiers = "w1280dp-h800dp")
public class MyCoursesTest extends AppTest {
	/**
	 * Taken when JUnit creates the instance, which it does once per test, so restoreZone puts back
	 * the zone in force before the test passed its own zones to play().
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set only by open(); tests that build MainActivity themselves reassign main but leave this
	 * stale.
	 */
	private ActivityController<MainActivity> mainWindow;
	private MainActivity main;

	@Before
	public void oneTabletFreshState() throws Exception {
		// The resume line reads user 1001's latest study log, so logs written by an earlier test
		// must not be present when this one starts.
		new StudyLogDao(ctx).deleteByUserId(1001);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private View open(String name, int uid) throws Exception {
		// Runs before the build, so the user is already in place when the activity's setup runs.
		saveUser(name, uid);
		mainWindow = Robolectric.buildActivity(MainActivity.class).setup().visible();
		main = mainWindow.get();
		// Returns the root of the My Courses fragment, the view the finders below search from.
		return main.findViewById(R.id.mycourcefragment);
	}

	private ExpandableListView courses() throws Exception {
		ExpandableListView list = open("student", 1001).findViewById(R.id.expande_online);
		// The course list loads asynchronously; clicks are only valid once both of student's
		// subjects are in the adapter.
		await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		return list;
	}

	/**
	 * pos is a flat position that counts expanded children: after group 0 of two groups is
	 * expanded with two courses, positions 1 and 2 are those courses and position 3 is group 1.
	 */
	private static void click(AdapterView<?> list, int pos) {
		// Idling first lets pending layout run so that the rows exist as children.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt only indexes rows that are on screen, so the position is shifted by the first
		// visible one: pos 3 with first visible 1 is child 2.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
		// Runs the work the click posted, such as expanding a group or loading a course page,
		// before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return text(main.findViewById(R.id.mycourcefragment), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row is either a child, which has tv_name, or a group header, which has tv_group; a
			// row with neither throws a NullPointerException.
			TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
			TextView group = list.getChildAt(i).findViewById(R.id.tv_group);
			sb.append(name != null ? name.getText() : group.getText()).append('|');
		}
		// Only laid-out rows are listed, joined with a trailing '|', for example "A|B|"; a list
		// longer than the screen is cut off.
		return sb.toString();
	}

	private View page(int index) {
		// By the assertions below, child 0 holds the courseware list (cwsList) and child 1 is
		// itself the download list.
		return ((ViewPager) main.findViewById(R.id.vPager)).getChildAt(index);
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert has been shown or when the latest one was dismissed; a dialog
		// still showing beneath the latest one is not seen.
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the object's own class, not its superclasses, and throws
		// NoSuchFieldException if the field is absent.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Plays what MainActivity started, for ms (zone: the device's time zone), then leaves it: as Android does,
	 * MainActivity has its result and resumes before the player is destroyed.
	 */
	private PlayVideoActivity play(long ms, TimeZone tz) {
		// Takes, and so consumes, MainActivity's latest recorded start, and checks that it was the
		// player.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
		mainWindow.pause();
		ActivityController<PlayVideoActivity> pc = Robolectric.buildActivity(PlayVideoActivity.class, started).setup();
		// Advancing looper time also advances SystemClock, so the VideoView stub's position grows
		// by ms: 3000 gives a position of about 3000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The zone is set only now, after the player has run, so whatever the player records from
		// its pause onwards uses tz, not the real zone.
		TimeZone.setDefault(tz);
		pc.pause();
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		mainWindow.resume();
		pc.stop().destroy();
		// The destroyed activity is returned because its views stay readable for the field checks.
		return pc.get();
	}

	@Test
	public void myCoursesShowSubjectsCoursesAndCoursewares() throws Exception {
		ExpandableListView list = courses();
		assertEquals("会计（2013）|审计（2013）|", rows(list));
		// Flat position 0 is the first group; the click expands it, so its two courses take
		// positions 1 and 2.
		click(list, 0);
		assertEquals("会计（2013）|李明基础班|王芳习题班|审计（2013）|", rows(list));
		click(list, 1);
		assertEquals("李明基础班", text(R.id.tv_title));
		assertEquals("已更新至第4讲  2013年05月20日", text(R.id.tv_chapter));
		assertEquals("第一章 总论|会计的概念与目标|会计信息质量要求|第二章 会计要素|资产与负债|收入与费用|",
				rows((ExpandableListView) page(0).findViewById(R.id.cwsList)));
		click(list, 2);
		assertEquals("王芳习题班", text(R.id.tv_title));
		assertEquals("存货习题|固定资产习题|长期股权投资习题|", rows((AdapterView<?>) page(0).findViewById(R.id.cwsList)));
		// The download button switches the pager to page 1, which lists the same coursewares for
		// download.
		main.findViewById(R.id.btnDownload).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("存货习题|固定资产习题|长期股权投资习题|", rows((AdapterView<?>) page(1)));
	}

	@Test
	public void playsCoursewareOnlineAndSavesStudyLog() throws Exception {
		ExpandableListView list = courses();
		click(list, 0);
		click(list, 1);
		// Flat position 4 is 资产与负债, the first courseware under 第二章.
		click((ExpandableListView) page(0).findViewById(R.id.cwsList), 4);
		PlayVideoActivity play = play(3000, zone);
		// The server is already running, so this only returns the existing base URL; the player
		// got its URLs from that same base.
		String cw = PortalServer.start(0) + "media/cw1/";
		Object video = play.findViewById(R.id.surface_view);
		assertEquals(cw + "video/video.m3u8", field(video, "path"));
		assertEquals(cw + "lecture/lecture.htm", field(field(video, "mediaController"), "lectrueUrl"));
		StudyLog log = new StudyLogDao(ctx).queryByUserId(1001).get(0);
		assertEquals(100003, log.getCoursewareId());
		// 3000 ms of play gives 3 s; the integer division tolerates up to 999 ms of extra time.
		assertEquals(3, log.getCurPostion() / 1000);
		// played again with no network and left before the video loads: not finished
		network(-1);
		click((ExpandableListView) page(0).findViewById(R.id.cwsList), 4);
		// Leaving at once, before the stub's duration is known (-1), must not mark the courseware
		// finished.
		play(0, zone);
		assertEquals(0, new StudyLogDao(ctx).queryByUserId(1001).get(0).getFinish());
		// back from the player, the main window is the one that warns of mobile data
		network(ConnectivityManager.TYPE_MOBILE);
		// The broadcast is only queued; idling lets the receivers run before the dialog is read.
		ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由移动运营商收取，建议您在WIFI无线网络下使用）", dialog());
	}

	// two logs written by the player at 09:00 and 13:00 device time: the 13:00 one is the latest (log_time "HH")
	@Test
	public void continuesWhereIStoppedLatestLogAfterNoon() throws Exception {
		ExpandableListView list = courses();
		click(list, 0);
		click(list, 2);
		// Milliseconds since UTC midnight. An offset of 9h minus that value puts local time at
		// 09:00 now: at 15:30 UTC, dayMs is 55,800,000 and the offset is -23,400,000 (-6.5 h).
		long dayMs = Math.floorMod(new Date().getTime(), 86400000L);
		click((AdapterView<?>) page(0).findViewById(R.id.cwsList), 0);
		play(3000, new SimpleTimeZone((int) (9 * 3600000 - dayMs), "morning"));
		click((AdapterView<?>) page(0).findViewById(R.id.cwsList), 1);
		// Same trick for 13:00; the two hours compare as "09" and "13", so this log is the latest.
		play(5000, new SimpleTimeZone((int) (13 * 3600000 - dayMs), "afternoon"));
		TextView resume = page(0).findViewById(R.id.tvContine);
		// The second courseware, stopped at 5000 ms, shown as 00:05.
		assertEquals("上次学习到第2讲：  00:05", resume.getText().toString());
		resume.performClick();
		PlayVideoActivity play = play(0, zone);
		// Resuming opens courseware index 1 (the second one) and seeks it to 5 s.
		assertEquals(1, play.getCurrcwIndex());
		assertEquals(5, ((io.vov.vitamio.widget.VideoView) play.findViewById(R.id.surface_view)).getCurrentPosition() / 1000);
	}

	// an offline start (the course list request fails with no answer) shows the cached list and leaves no spinner up
	@Test
	public void courseListIsCachedPerUserForOfflineUse() throws Exception {
		// The online load comes first, for user 1001, so there is a course list to fall back on
		// offline.
		courses();
		Download dl = new Download();
		dl.setExamId(711);
		dl.setSubjectId(7101);
		dl.setCourseId(102);
		dl.setCoursewareId(100006);
		// A downloaded courseware of course 102 under subject 7101; the local list below is
		// expected to show it as 王芳习题班 under 会计（2013）.
		new DownLoadDao(ctx).insert(dl);
		network(-1);
		GlobalModel.getInstance().setUser(null);
		GlobalModel.getInstance().setExams(null);
		// Clears the singleton's user, exams and login type so that the new activity does not
		// inherit the first one's session.
		GlobalModel.getInstance().setmLoginType(0);
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertEquals("本地课程", text(main.getWindow().getDecorView(), R.id.menu));
		ExpandableListView local = main.findViewById(R.id.localcourcefragment).findViewById(R.id.expande_online);
		await(() -> local.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("会计（2013）|王芳习题班|", rows(local));
		// Every dialog shown so far, including any loading spinner, must end up dismissed.
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void closedNoMobileVersionAndNoDownloadShowTheirMessages() throws Exception {
		ExpandableListView list = courses();
		// With both groups collapsed, position 1 is 审计; expanding it puts its courses at flat
		// positions 2, 3 and 4, which the following clicks use.
		click(list, 1);
		click(list, 2);
		assertEquals("本课程已关闭  2013年04月01日", text(R.id.tv_chapter));
		click((AdapterView<?>) page(0).findViewById(R.id.cwsList), 0);
		assertEquals("很抱歉，本课程已关闭", dialog());
		// A closed course starts no player.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		downloadAllOnMobile();
		assertEquals("很抱歉，本课程已关闭", dialog());
		click(list, 3);
		main.findViewById(R.id.btnDownload).performClick();
		assertEquals("尊敬的学员，考前五天提示班课程不提供下载，请您在线观看。", dialog());
		// The pager stays on page 0 because the download was refused.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		click(list, 4);
		assertEquals("移动版课程正在制作中，请耐心等待", dialog());
		// Dismissed so that the next dialog() check can only pass on a dialog shown again by the
		// download-all attempt.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		downloadAllOnMobile();
		assertEquals("移动版课程正在制作中，请耐心等待", dialog());
	}

	/** Download all on mobile data, agreeing to both questions. */
	private void downloadAllOnMobile() {
		network(ConnectivityManager.TYPE_MOBILE);
		main.findViewById(R.id.btn_alldownload).performClick();
		// Agreeing means the negative button of the first question and then the positive button of
		// the second, in that order.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Switches back to Wi-Fi so that later steps do not run on mobile data.
		network(ConnectivityManager.TYPE_WIFI);
	}

	// a token the portal no longer accepts (answer resultCode 2)
	@Test
	public void expiredSessionSendsUserToLogin() throws Exception {
		User stale = new User();
		stale.setUid(1001);
		// Token 1 was issued by no login, so the portal finds no matching session for uid 1001 and
		// answers resultCode 2.
		stale.setT(1);
		GlobalModel.getInstance().setUser(stale);
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", "LoginActivity")).setup().get();
		await(() -> "请求时间超时，请重新登录".equals(dialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After OK, MainActivity starts LoginActivity and closes itself.
		assertTrue(main.isFinishing());
	}

	@Test
	public void newbieWithoutCoursesSeesFreeLectureLink() throws Exception {
		View mine = open("newbie", 1002);
		await(() -> mine.findViewById(R.id.tv_nocourse).getVisibility() == View.VISIBLE);
		assertEquals("没有课程，点击进入免费试听", text(mine, R.id.tv_nocourse));
		mine.findViewById(R.id.iv_nocourse).performClick();
		assertEquals(ListenningActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// the course list request finds no portal once (the session stays valid): the refresh icon shows and reloads,
	// though a garbage collection falls between the end of the request and the main looper handling its answer
	@Test
	public void afterNetworkErrorRefreshReloads() throws Exception {
		courses();
		// While stopped, requests are refused; start(0) then listens again on the same port, so
		// the app's base URL stays valid.
		PortalServer.stop();
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", "LoginActivity")).setup().get();
		View mine = main.findViewById(R.id.mycourcefragment);
		await(() -> mine.findViewById(R.id.iv_refresh).getVisibility() == View.VISIBLE);
		PortalServer.start(0);
		mine.findViewById(R.id.iv_refresh).performClick();
		ExpandableListView list = mine.findViewById(R.id.expande_online);
		awaitAfterGc(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// The refresh icon hides again once the reload has succeeded.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.iv_refresh).getVisibility());
	}
}
