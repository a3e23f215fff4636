/*
 * Base class of the app's Robolectric tests: before each test it takes the application context and
 * brings the portal up on Wi-Fi. It also fixes the external storage folder and the device id, logs
 * out every saved user and clears GlobalModel's user, exams and login state. Subclasses set up the
 * account and connectivity with saveUser, network and wifiSignInPage. They then call await or
 * awaitAfterGc to pump the main looper until an asynchronous result shows.
 */
package com.allenex.mainclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.CryptoUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import portal.PortalServer;

/**
 * Base of the app's tests: the portal stand-in runs, the network is Wi-Fi unless a test says otherwise, one tablet
 * (device id) and one download folder for every test, no saved or current user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context ctx;

	@Before
	public void startPortal() {
		ctx = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		// the local media server (port 8081) outlives a test: keep the download folder at one place
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target/external-files").toAbsolutePath());
		// the portal binds an account to at most three devices
		ctx.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("uuid", "test-tablet").commit();
		UserDao users = new UserDao(ctx);
		// Logs out the latest user until none is left, whatever earlier tests saved.
		for (User u; (u = users.getLatestUser()) != null;) users.exit(u.getUid());
		GlobalModel g = GlobalModel.getInstance();
		g.setUser(null);
		g.setExams(null);
		g.setNotify(false);
		g.setCurrentActivity(null);
		g.setmLoginType(0);
	}

	/** Saves a user (password 123456) as login does, so that MainActivity starts with him. */
	protected void saveUser(String name, int uid) {
		User u = new User();
		u.setUid(uid);
		u.setName(name);
		// The password is stored as CryptoUtil's MD5 hex of 123456, the same form a remembered
		// login keeps.
		u.setPwd(CryptoUtil.md5HexDigest("123456", null));
		new UserDao(ctx).insertUser(u);
	}

	/** type -1: no network (the portal cannot be reached); else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	protected void network(int type) {
		// Offline means the portal is stopped, so requests fail, and there is no active network.
		if (type < 0) {
			PortalServer.stop();
		} else {
			PortalServer.start(0);
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected network of the given type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Wi-Fi whose sign-in page (HTML) answers every request on the portal's address; the caller stops it. */
	protected HttpServer wifiSignInPage() throws IOException {
		network(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi stays reported as connected, but the portal is stopped so its port is free for the
		// sign-in server.
		PortalServer.stop();
		URI portal = URI.create(System.getProperty("portal.url"));
		// Binds the host and port of portal.url, so the app's requests reach this server instead;
		// a backlog of 0 leaves the system default.
		HttpServer signIn = HttpServer.create(new InetSocketAddress(portal.getHost(), portal.getPort()), 0);
		signIn.createContext("/", ex -> {
			byte[] page = "<html>Wi-Fi sign-in</html>".getBytes(StandardCharsets.UTF_8);
			// Status 200 with an HTML body: the request succeeds, but the answer is not what the
			// app expects.
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		signIn.start();
		return signIn;
	}

	/** Runs the main looper (where the HTTP callbacks and posted work arrive) until done, at most 10 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// A ten-second wall-clock deadline; each round drains the looper, then sleeps 20 ms so the
		// network threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The final check fails with "timed out" if the deadline passed first.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** As await, but whenever no request of NetWork's client is running, a garbage collection runs before the looper. */
	protected static void awaitAfterGc(BooleanSupplier done) throws InterruptedException {
		// The thread pool of NetWork's httpClient, read through reflection.
		ThreadPoolExecutor requests = ReflectionHelpers.getField(ReflectionHelpers.getField(NetWork.getInstance(), "httpClient"), "threadPool");
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Completed equal to submitted means no request is running, and only then do the GC
			// and the looper run.
			if (requests.getCompletedTaskCount() == requests.getTaskCount()) {
				System.gc();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
