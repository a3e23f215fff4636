package com.allenex.mainclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import portal.PortalServer;

/** Base of the app's tests: the portal stand-in runs, the network is Wi-Fi unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context ctx;

	@Before
	public void startPortal() {
		PortalServer.start(0);
		ctx = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** type -1: no network; else ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	protected void network(int type) {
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
