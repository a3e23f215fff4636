/*
 * Drives the app's login, registration, start-up, log-out and double-BACK flows under Robolectric
 * against the portal server that AppTest brings up. Each test builds its activities, clicks their
 * views and then polls the main looper with await or awaitAfterGc until the network answer shows
 * as a started intent, a toast or an alert dialog. Afterwards it checks what UserDao and
 * TempDowloadDao hold. The helpers at the bottom fill the forms, read view text and dialog
 * messages, make unique names and phone numbers, read SMS codes from the portal's sms.txt and call
 * portal pages over plain HTTP. Tests that change shared state (the portal's code life, the
 * security manager, the global DownloadRunable) put it back in a finally block.
 */
package com.allenex.mainclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.allenex.mainclient.dao.TempDowloadDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.pad.activity.ListenningActivity;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.pad.activity.RegisterActivity;
import com.allenex.mainclient.pad.activity.RegisterSuccessActivity;
import com.allenex.mainclient.util.DoubleBack;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;
import portal.PortalServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {
	/**
	 * The exact text the remembered password field must show, and the password sent by portal()
	 * when a new account logs in from other devices.
	 */
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Log in, the user is saved, My courses opens; "remember" fills both fields next time, the password as
	 * its MD5 (never the password itself), and logs in with them. A garbage collection falls between the end of
	 * the request and the main looper handling its answer.
	 */
	@Test
	public void logInOpensMyCoursesAndRemembers() throws Exception {
		// remember=true ticks the check box, so the second LoginActivity below finds both fields
		// already filled.
		LoginActivity login = logIn("student", "123456", true);
		// The check is true as soon as an intent is queued, without consuming it. awaitAfterGc
		// collects garbage only while the HTTP pool is idle, so the answer's callback has to
		// survive a collection before the looper delivers it.
		awaitAfterGc(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("student", new UserDao(ctx).getLatestUser().getName());
		// The activity is built from the intent login started, so MainActivity gets the same
		// extras it would get in the app.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals("我的课程", text(m, R.id.menu));
		assertFalse(m.getSupportFragmentManager().findFragmentById(R.id.mycourcefragment).isHidden());
		// A fresh LoginActivity reads the saved user: the password field holds the stored value,
		// not the typed 123456.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("student", text(again, R.id.username));
		assertEquals(MD5_123456, text(again, R.id.password));
		// Clicking with the prefilled fields alone must be enough to log in again.
		again.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
	}

	/**
	 * Empty name or password, wrong password, unverified account, refused device: each its message, nothing saved.
	 * An answer that is no JSON (a Wi-Fi sign-in page): the network error, the spinner closes, no main window.
	 */
	@Test
	public void logInErrorsShowTheirMessages() throws Exception {
		// An empty field is rejected by an alert dialog at once, so no await is needed here.
		logIn("", "123456", false);
		assertEquals(ctx.getString(R.string.notifynull), dialogMessage());
		logIn("student", "", false);
		assertEquals(ctx.getString(R.string.notifynull), dialogMessage());
		// A fresh account is needed because the loop below uses up its device slots, and other
		// tests share the saved ones.
		String name = newPortalUser();
		// The three logins from machine signs other1, other2 and other3 fill the three devices the
		// portal allows, so the test tablet is refused with logintimeerror.
		for (int d = 1; d <= 3; d++) {
			portal("login.html", "userName=" + name + "&password=" + MD5_123456 + "&machineSign=other" + d);
		}
		// Each row holds a name, a password and the string resource of the toast that is expected.
		Object[][] cases = { { "student", "654321", R.string.loginerror }, { "waiting", "123456", R.string.uncheck },
				{ name, "123456", R.string.logintimeerror } };
		for (Object[] c : cases) {
			LoginActivity a = logIn((String) c[0], (String) c[1], false);
			String want = ctx.getString((Integer) c[2]);
			// Portal refusals arrive as toasts after the request finishes, so the test polls
			// instead of asserting at once.
			await(() -> want.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// None of the failed attempts stored a user; startPortal removed every saved one before
		// the test.
		assertNull(new UserDao(ctx).getLatestUser());
		// The portal stops, and every request now gets an HTML page, so the login answer cannot be
		// parsed.
		HttpServer signIn = wifiSignInPage();
		try {
			LoginActivity a = logIn("student", "123456", false);
			await(() -> ctx.getString(R.string.networkerror).equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog must also be dismissed on this failure path, not only on
			// success.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// stop(0) frees the port at once, so a later network() call can start the portal there
			// again.
			signIn.stop(0);
		}
	}

	/** A touch while the input method is active and no view has the focus (it used to crash both screens). */
	@Test
	@Config(shadows = ActiveInputMethod.class)
	public void touchWithNoFocusWhileTheInputMethodIsActive() {
		long now = SystemClock.uptimeMillis();
		// A down event at (5, 5), built with the current uptime as a real touch would be.
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		for (Activity a : new Activity[] { Robolectric.setupActivity(LoginActivity.class), Robolectric.setupActivity(RegisterActivity.class) }) {
			// Precondition of the case: nothing is focused, so the activity's touch handling meets
			// a null focused view.
			assertNull(a.getCurrentFocus());
			// false means the activity does not consume the touch.
			assertFalse(a.onTouchEvent(touch));
		}
	}

	/**
	 * Makes InputMethodManager.isActive always return true, so the activities' code that depends
	 * on an active input method runs in this test.
	 */
	@Implements(InputMethodManager.class)
	public static class ActiveInputMethod extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	/** SMS code with countdown, register, "log in now" opens the free lectures. */
	@Test
	public void registerThenLogInOpensFreeLectures() throws Exception {
		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		// nanoTime keeps the name and phone distinct from those of every earlier registration.
		String name = "acc" + System.nanoTime(), phone = phone();
		fillRegister(r, name, "123456", phone, "", "acc@example.com");
		Button send = r.findViewById(R.id.send);
		send.performClick();
		// After a send, the button is disabled and its label counts down; 59 is the first label
		// the countdown shows.
		await(() -> !send.isEnabled() && send.getText().toString().endsWith("59秒"));
		assertEquals(ctx.getString(R.string.sendsuccess), ShadowToast.getTextOfLatestToast());
		// The step to 58 shows that the countdown keeps ticking, not just that its label was set
		// once.
		await(() -> send.getText().toString().endsWith("58秒"));
		// The code is read back from sms.txt, where the portal records the codes it sends.
		type(r, R.id.code, sms(phone));
		r.findViewById(R.id.registernow).performClick();
		// awaitStarted waits for the intent and consumes it.
		Intent ok = awaitStarted(r);
		assertEquals(RegisterSuccessActivity.class.getName(), ok.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(RegisterSuccessActivity.class, ok).setup().get();
		s.findViewById(R.id.loginnow).performClick();
		Intent free = awaitStarted(s);
		assertEquals(ListenningActivity.class.getName(), free.getComponent().getClassName());
		// Registering saves the new account as the latest user.
		assertEquals(name, new UserDao(ctx).getLatestUser().getName());
	}

	/** Show/hide password, the form checks, the portal's reasons: taken name (1), wrong code (2), code timed out (3). */
	@Test
	public void registerChecksAndPortalReasons() throws Exception {
		RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
		EditText pwd = r.findViewById(R.id.rpassword);
		r.findViewById(R.id.hide).performClick();
		// The first click of hide switches the field to one input type and the second click
		// switches it back; the test pins both values in that order.
		assertEquals(0x81, pwd.getInputType());
		r.findViewById(R.id.hide).performClick();
		assertEquals(0x91, pwd.getInputType());
		r.findViewById(R.id.send).performClick();
		// send checks the phone field before any request is made: empty, then badly formed.
		assertEquals(ctx.getString(R.string.notifyphonenull), dialogMessage());
		// Eleven digits are not enough on their own; numbers made by phone(), starting with 138,
		// pass.
		type(r, R.id.phone, "12345678901");
		r.findViewById(R.id.send).performClick();
		assertEquals(ctx.getString(R.string.notifyphoneerror), dialogMessage());
		String p = phone();
		// Columns: name, password, phone, code, email, expected message. In each row only one
		// field is wrong, in the order the form checks them: "abc" and "ab_cd" are bad names,
		// "123" a bad password, a ten-digit phone a bad phone.
		Object[][] checks = { { "", "123456", p, "1", "a@b.cn", R.string.notifyusernamenull },
				{ "abc", "123456", p, "1", "a@b.cn", R.string.notifyusernameerror },
				{ "ab_cd", "123456", p, "1", "a@b.cn", R.string.notifyusernameerror },
				{ "abcd", "", p, "1", "a@b.cn", R.string.notifypasswordnull },
				{ "abcd", "123", p, "1", "a@b.cn", R.string.notifypassworderror },
				{ "abcd", "123456", "", "1", "a@b.cn", R.string.notifyphonenull },
				{ "abcd", "123456", "1380013800", "1", "a@b.cn", R.string.notifyphoneerror },
				{ "abcd", "123456", p, "", "a@b.cn", R.string.notifycodenull } };
		for (Object[] c : checks) {
			fillRegister(r, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
			r.findViewById(R.id.registernow).performClick();
			assertEquals(ctx.getString((Integer) c[5]), dialogMessage());
		}
		// 000000 passes the local checks, and the portal's refusal then comes back as a toast.
		fillRegister(r, "abcd", "123456", p, "000000", "a@b.cn");
		r.findViewById(R.id.registernow).performClick();
		await(() -> ctx.getString(R.string.notifycodeerror).equals(ShadowToast.getTextOfLatestToast()));
		// A real code is requested for p; await polls until sms.txt has a line for it.
		r.findViewById(R.id.send).performClick();
		await(() -> sms(p) != null);
		String code = sms(p);
		// Email is checked only after a code is present; the empty-code row above failed before
		// reaching it.
		fillRegister(r, "abcd", "123456", p, code, "");
		r.findViewById(R.id.registernow).performClick();
		assertEquals(ctx.getString(R.string.notifyemailnull), dialogMessage());
		fillRegister(r, "abcd", "123456", p, code, "a@b");
		r.findViewById(R.id.registernow).performClick();
		assertEquals(ctx.getString(R.string.notifyemailerror), dialogMessage());
		// Expected to be refused by the portal as a taken name (reason 1), so no activity starts.
		fillRegister(r, "Student", "123456", p, code, "a@b.cn");
		r.findViewById(R.id.registernow).performClick();
		await(() -> ctx.getString(R.string.userexist).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(r).getNextStartedActivity());
		// A negative code life makes every code the portal issues from now on expired at once.
		PortalServer.setCodeLife(-1);
		try {
			RegisterActivity late = Robolectric.setupActivity(RegisterActivity.class);
			type(late, R.id.phone, p);
			late.findViewById(R.id.send).performClick();
			// sms() returns the phone's last line, so this waits until the new code has replaced
			// the old one.
			await(() -> !code.equals(sms(p)));
			fillRegister(late, "abcde", "123456", p, sms(p), "a@b.cn");
			late.findViewById(R.id.registernow).performClick();
			await(() -> ctx.getString(R.string.codetimeout).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restores a five-minute code life for the tests that follow.
			PortalServer.setCodeLife(5 * 60 * 1000L);
		}
	}

	/** Start online: the saved user logs in again and My courses shows the courses. */
	@Test
	public void startWithSavedUserOnline() throws Exception {
		// With a saved user, MainActivity logs him in again on start instead of sending him to
		// login.
		saveUser("student", 1001);
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		assertEquals("我的课程", text(m, R.id.menu));
		awaitCourses(m);
	}

	/** Start offline: local courses and the offline toast; My courses with the network back logs in again. */
	@Test
	public void startOfflineThenMyCoursesLogsInAgain() throws Exception {
		saveUser("student", 1001);
		// No active network and the portal stopped, so the start has to fall back to offline
		// login.
		network(-1);
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		assertEquals("网络异常，当前登录为离线登录", ShadowToast.getTextOfLatestToast());
		assertEquals("本地课程", text(m, R.id.menu));
		assertFalse(m.getSupportFragmentManager().findFragmentById(R.id.localcourcefragment).isHidden());
		// The network comes back; clicking the My courses tab must trigger an online login.
		network(ConnectivityManager.TYPE_WIFI);
		m.findViewById(R.id.left_button1).performClick();
		await(() -> "当前网络可用，自动在线登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我的课程", text(m, R.id.menu));
		awaitCourses(m);
	}

	/** Log out saves the running and queued downloads, opens login; the next start asks to log in. */
	@Test
	public void logOutSavesQueueAndNextStartAsksLogin() throws Exception {
		saveUser("student", 1001);
		// The global runnable is swapped for an idle one, so the tasks set below are never run;
		// finally puts the live one back.
		DownloadRunable live = GlobalModel.getInstance().getDownloadRunable();
		DownloadRunable idle = new DownloadRunable(ctx);
		GlobalModel.getInstance().setDownloadRunable(idle);
		try {
			MainActivity m = Robolectric.setupActivity(MainActivity.class);
			awaitCourses(m);
			// Task 11 is the one downloading and task 12 waits in the queue.
			idle.setTask(task(11));
			idle.getTask().setDownloadState(DownloadTask.DOWNLOADING);
			idle.addTask(task(12));
			// Exit is reached through the Settings tab.
			m.findViewById(R.id.left_button3).performClick();
			m.findViewById(R.id.exitbutton).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(ctx.getString(R.string.exitnotify), shadowOf(d).getMessage().toString());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work posted by the positive button before the checks below.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertTrue(m.isFinishing());
			assertNull(new UserDao(ctx).getLatestUser());
			// Both tasks are saved under uid 1001, the running one first, and the queue is
			// emptied.
			List<Download> saved = new TempDowloadDao(ctx).findAll(1001);
			assertEquals(2, saved.size());
			assertEquals(11, saved.get(0).getCoursewareId());
			assertEquals(12, saved.get(1).getCoursewareId());
			assertTrue(idle.getTasks().isEmpty());
		} finally {
			GlobalModel.getInstance().setDownloadRunable(live);
		}
		// No saved user is left, so a new start goes straight to LoginActivity.
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	/** BACK's two-second window reopens after each expiry; BACK-BACK exits. */
	@Test
	public void doubleBackExitsAndItsWindowReopensEveryTime() throws Exception {
		saveUser("student", 1001);
		MainActivity m = Robolectric.setupActivity(MainActivity.class);
		// The window that the start may have opened must close first, or the first BACK would
		// exit.
		await(AccountTest::backWindowClosed);
		for (int i = 1; i <= 3; i++) {
			back(m);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			// Each press after an expired window shows one more toast instead of exiting, so the
			// count equals i.
			assertEquals(i, ShadowToast.shownToastCount());
			if (i < 3) {
				await(AccountTest::backWindowClosed);
			}
		}
		SecurityManager before = System.getSecurityManager();
		// Every permission check passes, except that System.exit throws SecurityException carrying
		// the status instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(m);
			// Reached only if the second BACK returned without calling System.exit.
			throw new AssertionError("second BACK did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored whatever happens, or later tests would run under the test manager.
			System.setSecurityManager(before);
		}
		assertTrue(m.isFinishing());
	}

	/**
	 * Reads DoubleBack's private static isExit; it is true while the two-second window is open.
	 */
	private static boolean backWindowClosed() {
		return !ReflectionHelpers.<Boolean>getStaticField(DoubleBack.class, "isExit");
	}

	private static void back(Activity a) {
		// A down followed by an up, as a real key press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Every task has user 1001 and the same exam, subject, course and section; only the courseware
	 * uid differs, so the saved rows can be told apart.
	 */
	private static DownloadTask task(int cwId) {
		CourseWare cw = new CourseWare();
		cw.setUserId(1001);
		cw.setExamId(1);
		cw.setSubjectId(2);
		cw.setCourseId(3);
		cw.setSectionId(4);
		cw.setUid(cwId);
		cw.setUrl("http://127.0.0.1/none/");
		DownloadTask t = new DownloadTask();
		t.setCw(cw);
		return t;
	}

	/**
	 * Checks that My courses is visible, then waits until the online list has at least one group.
	 */
	private static void awaitCourses(MainActivity m) throws InterruptedException {
		ExpandableListView list = m.getSupportFragmentManager().findFragmentById(R.id.mycourcefragment).getView()
				.findViewById(R.id.expande_online);
		assertFalse(m.getSupportFragmentManager().findFragmentById(R.id.mycourcefragment).isHidden());
		await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
	}

	/**
	 * Returns right after the click without waiting; callers await whatever result they expect.
	 */
	private static LoginActivity logIn(String name, String pwd, boolean remember) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.username, name);
		type(a, R.id.password, pwd);
		((CheckBox) a.findViewById(R.id.remeber)).setChecked(remember);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	/**
	 * All five fields are set every time, so a value left from an earlier row never carries over.
	 */
	private static void fillRegister(Activity r, String name, String pwd, String phone, String code, String email) {
		type(r, R.id.rusername, name);
		type(r, R.id.rpassword, pwd);
		type(r, R.id.phone, phone);
		type(r, R.id.code, code);
		type(r, R.id.email, email);
	}

	/**
	 * Peeks until an intent is queued, then consumes it.
	 */
	private static Intent awaitStarted(Activity a) throws InterruptedException {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String phone() {
		// 138 followed by the last eight digits of nanoTime, zero-padded: a remainder of 1234
		// gives 13800001234, always eleven digits.
		return "138" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** A fresh user registered through the portal's own API. */
	private static String newPortalUser() throws Exception {
		// Registers through the portal pages themselves: it requests a code, then registers with
		// the code read from sms.txt.
		String name = "acc" + System.nanoTime(), p = phone();
		portal("getMobileIdentifyingCode.html", "phoneNumber=" + p);
		portal("mobileRegister.html", "userName=" + name + "&password=123456&phoneNumber=" + p + "&mobileCode=" + sms(p));
		return name;
	}

	/** The phone's last SMS code from the portal (the stand-in's outbox), null before any. */
	private static String sms(String phone) {
		// Every matching line overwrites the code, so the last code sent wins; a file that cannot
		// be read yet leaves null.
		String code = null;
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("portal.work", "target/portal"), "sms.txt"))) {
				// The tab after the number keeps one phone from matching the lines of a longer
				// number that starts with it.
				if (line.startsWith(phone + "\t")) {
					code = line.substring(phone.length() + 1);
				}
			}
		} catch (IOException e) {
			// no SMS yet
		}
		return code;
	}

	private static String portal(String page, String query) throws Exception {
		// The portal.url property is used as a prefix and the page name is appended to it
		// directly.
		try (InputStream in = new URL(System.getProperty("portal.url") + page + "?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
