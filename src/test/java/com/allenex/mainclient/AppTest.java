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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ConnectionShutdownException;
import org.apache.http.protocol.HttpContext;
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
	/** The URLs NetWork asked for in this test, in order. */
	protected static final List<String> urls = new ArrayList<>();
	/** NetWork's requests whose URL contains this fail (they go to a page the portal lacks); no network: all. */
	protected static volatile String down;
	private static final List<Object> answers = new ArrayList<>();

	/**
	 * NetWork's client, put in once: async-http 1.4.4 holds answer handlers weakly, so a GC before the looper
	 * runs would lose an answer; this one keeps them. Under the test runner a request's connection is now and then
	 * found shut down before it is used ("Connection has been shut down"): such a request is tried again.
	 */
	private static class KeepingClient extends AsyncHttpClient {
		KeepingClient() {
			DefaultHttpClient http = (DefaultHttpClient) getHttpClient();
			HttpRequestRetryHandler retry = http.getHttpRequestRetryHandler();
			http.setHttpRequestRetryHandler((e, n, c) -> e.getCause() instanceof ConnectionShutdownException && n <= 3
					|| retry.retryRequest(e, n, c));
		}

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext x, HttpUriRequest r, String type,
				ResponseHandlerInterface h, Context cx) {
			answers.add(h);
			urls.add(r.getURI().toString());
			if (down != null && r.getURI().toString().contains(down)) {
				((HttpRequestBase) r).setURI(URI.create(PortalServer.start(0) + "down"));
			}
			return super.sendRequest(c, x, r, type, h, cx);
		}
	}

	@Before
	public void startPortal() {
		PortalServer.start(0);
		ctx = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		// the local media server (port 8081) outlives a test: keep the download folder at one place
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target/external-files").toAbsolutePath());
		// the portal binds an account to at most three devices
		ctx.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("uuid", "test-tablet").commit();
		if (!(ReflectionHelpers.getField(NetWork.getInstance(), "httpClient") instanceof KeepingClient)) {
			ReflectionHelpers.setField(NetWork.getInstance(), "httpClient", new KeepingClient());
		}
		urls.clear();
		UserDao users = new UserDao(ctx);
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
		u.setPwd(CryptoUtil.md5HexDigest("123456", null));
		new UserDao(ctx).insertUser(u);
	}

	/** type -1: no network (requests fail); else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	protected void network(int type) {
		down = type < 0 ? "/" : null;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (where the HTTP callbacks and posted work arrive) until done, at most 10 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
