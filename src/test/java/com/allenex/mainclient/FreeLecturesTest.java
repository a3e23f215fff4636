/*
 * Drives the free-lecture screen, ListenningActivity, and MainActivity's settings page under
 * Robolectric against PortalServer. open() builds the screen and waits for the refresh toast,
 * success or failure, as the sign that the list request has been handled. Tests check tabs and
 * cards, playback, login and register navigation, the update check and install, the offline cache
 * and the no-network panel. PortalServer's latest version is static state shared by all tests, so
 * @After puts it back to the current version.
 */
package com.allenex.mainclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.pad.activity.ListenningActivity;
import com.allenex.mainclient.pad.activity.LoginActivity;
import com.allenex.mainclient.pad.activity.PlayVideoActivity;
import com.allenex.mainclient.pad.activity.RegisterActivity;
import com.allenex.mainclient.util.FileUtil;
import io.vov.vitamio.widget.VideoView;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import portal.PortalServer;

public class FreeLecturesTest extends AppTest {
	/**
	 * Toast texts for a refreshed list, a failed refresh and an update check finding nothing
	 * newer.
	 */
	private static final String OK = "刷新列表成功", FAIL = "刷新列表失败，请检查网络", CURRENT = "当前已是最新版本";
	/**
	 * A test that raised the version would otherwise make later tests see an update offer.
	 */
	@After
	public void currentVersion() {
		PortalServer.setLatestVersion(1, "1.0");
	}

	@Test
	public void listShowsExamTabsAndCardsAndSwitchesTabs() throws Exception {
		ListenningActivity a = open(new Intent(), OK);
		ViewGroup tabs = a.findViewById(R.id.container_classes_title), rows = a.findViewById(R.id.container_scroll);
		assertEquals("注册会计师|会计从业资格", text(tabs, 0) + "|" + text(tabs, 1));
		assertEquals(2, rows.getChildCount());
		// card() joins title, author and duration with spaces.
		assertEquals("会计的概念与目标 李明 22:05", card(a, 0, 0));
		assertEquals("存货的计量 王芳 45:10", card(a, 0, 1));
		ImageView img = cardView(a, 0, 0).findViewById(R.id.listening_cource_item_iv);
		// The thumbnail loads asynchronously; a bitmap 120 pixels wide shows it arrived.
		await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120);
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(1, rows.getChildCount());
		assertEquals("会计基础", ((TextView) rows.getChildAt(0).findViewById(R.id.listening_courcedetail_tv)).getText());
		assertEquals("会计科目与账户 张华 16:05", card(a, 0, 0));
		int selected = a.getResources().getColor(R.color.textcolor_selected_title_item);
		assertEquals(selected, ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getCurrentTextColor());
		assertNotEquals(selected, ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
		// Each refresh also writes the list to the cache that offline starts read.
		assertEquals("注册会计师", FileUtil.getCacheFree(ctx).getJSONObject(0).getString("name"));
	}

	@Test
	public void cardPlaysFreeLecture() throws Exception {
		ListenningActivity a = open(new Intent(), OK);
		cardView(a, 0, 0).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// interModule 3 and the free-or-local flag tell the player it is showing a free lecture.
		assertEquals(3, play.getIntExtra("interModule", 0));
		assertTrue(GlobalModel.getInstance().isFromLocalOrFree());
		VideoView video = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get().findViewById(R.id.surface_view);
		await(() -> video.getDuration() == 10000); // cw1's playlist on the stand-in: 6 s + 4 s
	}

	@Test
	public void loginRegisterAndBackToMyCourses() throws Exception {
		ListenningActivity guest = open(new Intent(), OK);
		assertEquals(View.GONE, guest.findViewById(R.id.listening_return_mycource).getVisibility());
		guest.findViewById(R.id.listening_register_bt).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		// Register keeps the list open underneath, while login finishes it.
		assertFalse(guest.isFinishing());
		guest.findViewById(R.id.listening_login_bt).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());
		GlobalModel.getInstance().setUser(new User());
		ListenningActivity user = open(new Intent(), OK);
		assertEquals(View.INVISIBLE, user.findViewById(R.id.listening_login_bt).getVisibility());
		assertEquals(View.INVISIBLE, user.findViewById(R.id.listening_register_bt).getVisibility());
		user.findViewById(R.id.listening_return_mycource).performClick();
		assertTrue(user.isFinishing());
		assertNull(shadowOf(user).getNextStartedActivity());
		// Only when opened from RegisterSuccessActivity does the return button start MainActivity;
		// otherwise it just finishes.
		ListenningActivity registered = open(new Intent().putExtra("from", "RegisterSuccessActivity"), OK);
		registered.findViewById(R.id.listening_return_mycource).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsUpdateDownloadsNewerVersionAndHandsItToInstaller() throws Exception {
		PortalServer.setLatestVersion(2, "1.1");
		MainActivity main = mainWithUser();
		View item = main.findViewById(R.id.checkupdate);
		item.performClick();
		// The settings item stays disabled while the check is running and is enabled again at the
		// end.
		assertFalse(item.isEnabled());
		// The version answer arrives on a background thread, so the dialog is polled for.
		await(() -> dialog("软件更新") != null);
		assertTrue(shadowOf(dialog("软件更新")).getMessage().toString().contains("1.1"));
		click(dialog("软件更新"), DialogInterface.BUTTON_POSITIVE);
		// The install intent is sent only after the package has finished downloading.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must equal the stub package byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/media/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		assertFalse(progress.isShowing());
		assertTrue(item.isEnabled());
	}

	@Test
	public void cachedListShownOfflineWithNoDataForEmptyExamThenFreshListReplacesIt() throws Exception {
		// The first cached exam has no subjects, the second has one subject without coursewares.
		FileUtil.cacheFree(ctx, "[{\"name\":\"空考试\",\"subjects\":[]},"
				+ "{\"name\":\"缓存考试\",\"subjects\":[{\"name\":\"缓存科目\",\"coursewares\":[]}]}]");
		network(-1);
		ListenningActivity a = open(new Intent(), FAIL);
		ViewGroup tabs = a.findViewById(R.id.container_classes_title);
		assertEquals("空考试|缓存考试", text(tabs, 0) + "|" + text(tabs, 1));
		// An exam with no subjects shows the no-data panel, not the no-network one.
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata_listening).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.nonet_listening).getVisibility());
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.nodata_listening).getVisibility());
		// A subject without coursewares shows a single placeholder card.
		assertEquals("暂无课程", card(a, 0, 0).trim());
		tabs.getChildAt(0).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata_listening).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.container_scroll)).getChildCount());
		network(ConnectivityManager.TYPE_WIFI);
		ListenningActivity fresh = open(new Intent(), OK);
		assertEquals("注册会计师", text(fresh.findViewById(R.id.container_classes_title), 0));
		// A successful refresh replaces the cache with the server's two exams.
		assertEquals(2, FileUtil.getCacheFree(ctx).length());
	}

	@Test
	public void noNetworkNothingCachedShowsPanelThatReloadsOnTap() throws Exception {
		network(-1);
		ListenningActivity a = open(new Intent(), FAIL);
		View panel = a.findViewById(R.id.nonet_listening);
		ViewGroup tabs = a.findViewById(R.id.container_classes_title);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(0, tabs.getChildCount());
		// Tapping the panel retries the request; it stays visible while the network is down.
		tapAndAwait(panel, FAIL);
		assertEquals(View.VISIBLE, panel.getVisibility());
		network(ConnectivityManager.TYPE_WIFI);
		tapAndAwait(panel, OK);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(2, tabs.getChildCount());
	}

	@Test
	public void playAsksOnMobileDataAndNeedsNetwork() throws Exception {
		ListenningActivity a = open(new Intent(), OK);
		View card = cardView(a, 0, 0);
		network(ConnectivityManager.TYPE_MOBILE);
		card.performClick();
		assertEquals("当前使用3G网络，是否继续听课?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Negative declines here, so no player is started.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		card.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(PlayVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		network(-1);
		card.performClick();
		assertEquals("请您连接网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void updateCheckQuietWhenCurrentAtStartOffersNewerAndSettingsSaysUpToDate() throws Exception {
		// Reads the HTTP client's pool by reflection so its completed-task count can show that
		// both answers were handled.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.getField(NetWork.getInstance(), "httpClient"), "threadPool");
		long done = pool.getCompletedTaskCount();
		open(new Intent(), OK);
		await(() -> pool.getCompletedTaskCount() >= done + 2); // the list and the version answers
		// Drains callbacks posted by those answers before checking that neither a toast nor a
		// dialog appeared.
		idle();
		assertFalse(ShadowToast.showedToast(CURRENT));
		assertNull(dialog("软件更新"));
		PortalServer.setLatestVersion(2, "1.1");
		ListenningActivity a = open(new Intent(), OK);
		await(() -> dialog("软件更新") != null);
		click(dialog("软件更新"), DialogInterface.BUTTON_NEGATIVE);
		// dialog() returns only showing dialogs, so null means the negative click dismissed it.
		assertNull(dialog("软件更新"));
		assertNull(shadowOf(a).getNextStartedActivity());
		PortalServer.setLatestVersion(1, "1.0");
		// Back at the current version, a manual check from settings reports up to date and
		// re-enables the item.
		View item = mainWithUser().findViewById(R.id.checkupdate);
		item.performClick();
		await(() -> ShadowToast.showedToast(CURRENT));
		assertTrue(item.isEnabled());
	}

	private ListenningActivity open(Intent intent, String toast) throws InterruptedException {
		// The count is taken first so a toast from an earlier open is not mistaken for this one's.
		int n = ShadowToast.shownToastCount();
		ListenningActivity a = Robolectric.buildActivity(ListenningActivity.class, intent).setup().get();
		await(() -> ShadowToast.shownToastCount() > n && toast.equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private MainActivity mainWithUser() {
		saveUser("student", 1001);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This button opens the settings page holding the update item.
		main.findViewById(R.id.left_button3).performClick();
		idle();
		return main;
	}

	private static void tapAndAwait(View v, String toast) throws InterruptedException {
		int n = ShadowToast.shownToastCount();
		v.performClick();
		await(() -> ShadowToast.shownToastCount() > n && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View cardView(Activity a, int row, int i) {
		ViewGroup rows = a.findViewById(R.id.container_scroll);
		// row picks a subject row, i a card inside that row's card container.
		return ((ViewGroup) rows.getChildAt(row).findViewById(R.id.container_cource)).getChildAt(i);
	}

	private static String card(Activity a, int row, int i) {
		View c = cardView(a, row, i);
		return ((TextView) c.findViewById(R.id.listening_cource_item_courcetitle)).getText() + " "
				+ ((TextView) c.findViewById(R.id.listening_cource_item_tv_author)).getText() + " "
				+ ((TextView) c.findViewById(R.id.listening_time)).getText();
	}

	private static String text(ViewGroup tabs, int i) {
		// Each tab is a group whose first child holds its label.
		return ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	private static AlertDialog dialog(String title) {
		// Only showing AlertDialogs match, so a dismissed dialog with the same title is skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
