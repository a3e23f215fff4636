/*
 * Exercises the main window's screens under Robolectric: the first-start introduction, the tabs,
 * the settings pages and 3G switch, feedback, study records, crash reporting and the warnings on a
 * network change. It relies on AppTest's portal and network helpers. main() saves user 1001 and
 * waits until GlobalModel holds the exams loaded from the portal, and most tests start there.
 * click, setting and answer drain the main looper after acting, so dialogs, toasts and started
 * intents can be asserted right away. log() writes study rows straight to StudyLogDao, and
 * noStudyLog clears them before every test.
 */
package com.allenex.mainclient;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.exception.CrashHandler;
import com.allenex.mainclient.pad.activity.*;
import com.allenex.mainclient.pad.view.CustomButton;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppScreensTest extends AppTest {
	private MainActivity main;

	@Before
	public void noStudyLog() {
		// Runs before each test, so the record list holds only the rows that test writes.
		new StudyLogDao(ctx).deleteByUserId(1001);
	}

	/** The main window of student (uid 1001), saved as login saves him, with his courses loaded. */
	private void main() throws Exception {
		saveUser("student", 1001);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start's login loads the exams; the tests index into them, so they must be present
		// first.
		await(() -> GlobalModel.getInstance().getExams() != null);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		// Searches the whole decor view, so views inside any fragment are found.
		return text(main.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean shown(int fragmentId) {
		return main.getSupportFragmentManager().findFragmentById(fragmentId).isVisible();
	}

	private static int res(Drawable d) {
		// The resource id the drawable was created from, so images can be compared by id.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void setting(int item) {
		// Opens the Settings tab, then clicks the item-th entry of the settings menu: 0 basic, 1
		// FAQ, 2 feedback, 3 records, the order of the pages array below.
		click(R.id.left_button3);
		((ViewGroup) view(R.id.setting_item_container)).getChildAt(item).performClick();
		idle();
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no dialog was shown or the latest one is closed, so tests can assert that none
		// is showing.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static String portalFile(String name) {
		try {
			// Reads a file the portal writes into its work folder; any failure, such as a missing
			// file, gives an empty string.
			return new String(Files.readAllBytes(new File(System.getProperty("portal.work", "target/portal"), name).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private ListView records() {
		View root = main.getWindow().getDecorView();
		// The list creates its rows only in a layout pass, so the decor is measured at exactly
		// 1280x800 and laid out first.
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		return (ListView) view(R.id.record_learning_lv);
	}

	/**
	 * The first x is the down, each further x a move 1000 ms after the previous one, and the up
	 * lands on the last x; one x alone is a tap.
	 */
	private static void touch(View row, float... xs) {
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
		for (int i = 1; i < xs.length; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(0, xs.length * 1000, MotionEvent.ACTION_UP, xs[xs.length - 1], 10, 0));
		idle();
	}

	private void log(int sectionId, int cwId, int intermodule, int pos, int finish) {
		StudyLog l = new StudyLog();
		l.setUserId(1001);
		l.setExamId(711);
		l.setSubjectId(7101);
		l.setCourseId(101);
		l.setSectionId(sectionId);
		l.setCoursewareId(cwId);
		l.setIntermodule(intermodule);
		l.setCurPostion(pos);
		l.setCurPostionOffLine(pos);
		l.setFinish(finish);
		// The day digit is cwId % 10: 100001 gives day 1 and 100004 gives day 4, which orders the
		// rows and shows in their text.
		l.setLogTime("2013-05-2" + cwId % 10 + " 21:10:00");
		new StudyLogDao(ctx).insert(l);
	}

	@Test
	public void firstStartIntroducesOnceThenMainWindow() {
		Activity welcome = Robolectric.buildActivity(WELCOMEActivity.class).setup().get();
		// One second of looper time lets the welcome screen start its next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(IntroduceActivity.class.getName(), intent.getComponent().getClassName());
		Activity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
		ViewGroup dots = intro.findViewById(R.id.mybottomviewgroup);
		ViewPager pager = intro.findViewById(R.id.myviewpager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		pager.setCurrentItem(5);
		idle();
		// Moving to the last page highlights the last of the six dots.
		assertEquals(R.drawable.page_indicator_focused, res(((ImageView) dots.getChildAt(5)).getDrawable()));
		intro.findViewById(R.id.btnBegin).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// The second start skips the introduction and goes straight to the main window.
		welcome = Robolectric.buildActivity(WELCOMEActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainWindowTabsSwitchPagesAndOpenFreeLectures() throws Exception {
		main();
		assertEquals(ctx.getString(R.string.app_name), text(R.id.tv_title));
		int[] tabs = { R.id.left_button1, R.id.left_button2, R.id.left_button3 };
		int[] pages = { R.id.mycourcefragment, R.id.localcourcefragment, R.id.settingfragment };
		String[] names = { "我的课程", "本地课程", "设置" };
		int[] images = { R.drawable.wdkc, R.drawable.bdkc, R.drawable.btn_setting };
		// Order 1, 2, 0 means every tab is checked after leaving another one, including the
		// starting tab.
		for (int i : new int[] { 1, 2, 0 }) {
			click(tabs[i]);
			assertEquals(names[i], text(R.id.menu));
			for (int j = 0; j < 3; j++) {
				CustomButton tab = (CustomButton) view(tabs[j]);
				assertEquals(names[j], ((TextView) tab.getChildAt(0)).getText().toString());
				assertEquals(images[j], res(((ImageView) tab.getChildAt(1)).getDrawable()));
				// A view state of 1 marks the selected tab and 0 the others; exactly one page is
				// shown.
				assertEquals(i == j ? 1 : 0, tab.getViewState());
				assertEquals(i == j, shown(pages[j]));
			}
			// The free-lectures button shows only on My courses.
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, view(R.id.btn_free).getVisibility());
		}
		click(R.id.btn_free);
		assertEquals(ListenningActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void settingsMenuShowsOnePageAtATimeWithFaq() throws Exception {
		main();
		int[] pages = { R.id.basicfragment, R.id.problemfragment, R.id.feedfragment, R.id.recordfragment };
		for (int i : new int[] { 1, 2, 3, 0 }) {
			setting(i);
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j, shown(pages[j]));
				View item = ((ViewGroup) view(R.id.setting_item_container)).getChildAt(j);
				// The selected menu entry's title turns white; the others stay black.
				assertEquals(i == j ? Color.WHITE : Color.BLACK, ((TextView) item.findViewById(R.id.title)).getCurrentTextColor());
			}
		}
		setting(1);
		ViewGroup faq = (ViewGroup) view(R.id.tvq1).getParent();
		assertEquals(12, faq.getChildCount());
		for (int k = 0; k < 12; k++) {
			assertTrue(((TextView) faq.getChildAt(k)).getText().length() > 0);
		}
	}

	@Test
	public void basicSettingsSwitchIsKeptPerUser() throws Exception {
		main();
		setting(0);
		click(R.id.gswitch);
		// The switch is stored per user under uid + "_3gnotify"; turning it off saves false and
		// shows the data warning.
		assertFalse(ctx.getSharedPreferences("3gnotify", 0).getBoolean("1001_3gnotify", true));
		assertEquals("使用2G/3G网络可能会导致超额流量", dialog());
		assertEquals(R.drawable.bg_switchoff, res(view(R.id.gswitch).getBackground()));
		click(R.id.gswitch);
		assertTrue(ctx.getSharedPreferences("3gnotify", 0).getBoolean("1001_3gnotify", false));
	}

	@Test
	public void feedbackIsSentToThePortal() throws Exception {
		main();
		setting(2);
		// nanoTime makes the text unique within feedback.txt.
		String text = "希望增加习题 " + System.nanoTime();
		((TextView) view(R.id.feedback_edit)).setText(text);
		// The counter shows 200 minus the length typed.
		assertEquals("还可以输入" + (200 - text.length()) + "字", text(R.id.feedback_tv));
		click(R.id.submit);
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("感谢您"));
		String sent = portalFile("feedback.txt");
		// The portal recorded the submission as JSON with user 1001 and the exact text.
		assertTrue(sent, sent.contains("\"userId\":1001") && sent.contains(text));
		// Back at 200 means the text box was cleared after success.
		assertEquals("还可以输入200字", text(R.id.feedback_tv));
	}

	@Test
	public void studyRecordsListReplayDeleteAndClear() throws Exception {
		main();
		// Courseware 100001 is unfinished at 90000 ms; 100004 is finished.
		log(1011, 100001, 0, 90000, 0);
		log(1012, 100004, 0, 0, 1);
		setting(3);
		assertEquals(View.VISIBLE, view(R.id.recordlist).getVisibility());
		assertEquals(View.GONE, view(R.id.norecord).getVisibility());
		ListView list = records();
		// The newest log comes first: 100004 (day 4) at index 0 and 100001 at index 1.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("李明基础班  第1讲：会计的概念与目标", text(row, R.id.rtv_name));
		// 90000 ms is shown as 01:30.
		assertEquals("学习到 01:30    2013-05-21 21:10:00", text(row, R.id.rtv_record));
		assertEquals("已学完    2013-05-24 21:10:00", text(list.getChildAt(0), R.id.rtv_record));
		touch(row, 10);
		Intent play = started();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// A tap replays section 0, courseware 0, from the saved 90000 ms.
		assertEquals("0 0 90000", play.getIntExtra("sectionIndex", -1) + " " + play.getIntExtra("cwIndex", -1) + " " + play.getLongExtra("jumpTime", -1));
		// one swipe: the detector reports two scroll events
		touch(row, 10, 150, 300);
		// The list is laid out again so the row shows its delete button after the swipe.
		View delete = records().getChildAt(1).findViewById(R.id.recorddel);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		answer(BUTTON_POSITIVE);
		assertEquals(1, new StudyLogDao(ctx).queryByUserId(1001).size());
		assertEquals(1, list.getAdapter().getCount());
		click(R.id.clear);
		answer(BUTTON_POSITIVE);
		assertTrue(new StudyLogDao(ctx).queryByUserId(1001).isEmpty());
		assertEquals(View.VISIBLE, view(R.id.norecord).getVisibility());
		assertEquals(View.GONE, view(R.id.recordlist).getVisibility());
	}

	@Test
	public void crashIsReportedThenHandedToThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<>();
		try {
			// The singleton is cleared so that main() creates a new CrashHandler, which captures
			// the test's handler as the previous one.
			Field f = CrashHandler.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
			main();
			RuntimeException boom = new RuntimeException("boom " + System.nanoTime());
			// The current default handler is the CrashHandler: it must pass the throwable to the
			// previous handler and report it to the portal.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(List.of(boom), handed);
			await(() -> portalFile("exceptions.txt").contains(boom.getMessage()));
		} finally {
			// Restored even on failure, so later tests keep the runner's handler.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	// a Wi-Fi that answers every request with its login page fails the submit
	@Test
	public void feedbackRefusesEmptyTextAndNoNetworkAndFailsOnAWifiLoginPage() throws Exception {
		main();
		setting(2);
		click(R.id.submit);
		// Empty text is refused before any network check.
		assertEquals(main.getString(R.string.messagenull), dialog());
		answer(BUTTON_POSITIVE);
		((TextView) view(R.id.feedback_edit)).setText("好");
		// Offline: the submit is refused by a dialog, not sent.
		network(-1);
		click(R.id.submit);
		assertEquals("请您连接网络", dialog());
		answer(BUTTON_POSITIVE);
		HttpServer login = wifiSignInPage();
		try {
			click(R.id.submit);
			// The HTML answer counts as a failed submit, and the progress dialog must close.
			await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			login.stop(0);
		}
	}

	@Test
	public void recordReplaysTheDownloadOnlyWhenFinishedElseOnlineAfterNetworkChecks() throws Exception {
		main();
		// Courseware 100002 in intermodule 1 at 5000 ms; it is index 1 of the first section, the
		// cw fetched on the next line.
		log(1011, 100002, 1, 5000, 0);
		CourseWare cw = GlobalModel.getInstance().getExams().get(0).getSubject().get(0).getCourse().get(0).getSection().get(0).getCourseWare().get(1);
		Download d = new Download();
		d.setExamId(711);
		d.setSubjectId(7101);
		d.setCourseId(101);
		d.setSectionId(1011);
		d.setCoursewareId(cw.getUid());
		DownLoadDao downloads = new DownLoadDao(ctx);
		// A download row without a percent counts as not finished.
		downloads.insert(d);
		try {
			setting(3);
			View row = records().getChildAt(0);
			network(-1);
			touch(row, 10);
			// Offline with an unfinished download, the app offers online play, then refuses it
			// without a network.
			assertEquals("很抱歉，本课程已删除，是否在线观看？", dialog());
			answer(BUTTON_POSITIVE);
			assertEquals("请您连接网络", dialog());
			assertNull(started());
			network(TYPE_MOBILE);
			touch(row, 10);
			answer(BUTTON_POSITIVE);
			// On mobile data, the 3G warning comes first.
			assertTrue(dialog().startsWith("您目前为2G/3G连接状态"));
			answer(BUTTON_NEGATIVE);
			// The negative answer still starts playback, of courseware index 1.
			assertEquals(1, started().getIntExtra("cwIndex", -1));
			DownloadTask task = new DownloadTask();
			task.setCw(cw);
			task.setPercent(100);
			// At 100 percent the download counts as finished.
			downloads.updatePerc(task);
			network(-1);
			touch(row, 10);
			// A finished download plays offline with no dialog, keeping the log's intermodule and
			// position.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			Intent play = started();
			assertEquals(1, play.getIntExtra("interModule", -1));
			assertEquals(5000, play.getLongExtra("jumpTime", -1));
		} finally {
			// Removes the download row so other tests don't see it.
			downloads.deleteById(cw);
		}
	}

	@Test
	public void mobileDataChangeWarnsOnlyWhenTheUsersSwitchIsOn() throws Exception {
		main();
		ctx.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		idle();
		// Wi-Fi never warns.
		assertNull(dialog());
		setting(0);
		click(R.id.gswitch);
		// Turning the switch off shows a warning; the positive answer dismisses it.
		answer(BUTTON_POSITIVE);
		network(TYPE_MOBILE);
		ctx.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		idle();
		// On mobile data with the switch off, no warning is shown.
		assertNull(dialog());
		click(R.id.gswitch);
		ctx.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
		idle();
		// With the switch back on, the same broadcast shows the 3G warning.
		assertTrue(dialog().startsWith("您目前为2G/3G连接状态"));
	}
}
