/*
 * Drives the app's launch flow by hand from inside a single Robolectric test, which main runs
 * through JUnitCore so that the Robolectric runner sets up the Android sandbox. launch() starts
 * the portal, resolves the launcher activity and then walks up to four screens. For each screen it
 * builds the activity from the intent that reached it, renders the decor view to a fixed-size
 * bitmap, prints the visible view tree, lets the main looper run for two seconds and takes
 * whatever activity the screen started as the next intent. draw, dump and name are stateless
 * helpers that only read the view tree they are given.
 */
package com.allenex.mainclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import portal.PortalServer;

/**
 * README's start: runs the manifest's MAIN/LAUNCHER activity headless under Robolectric with the portal
 * stand-in running, follows each hand-over to the next activity, prints every screen's views and writes a PNG
 * of each to target/screens/. Not a test (Surefire's default includes skip it): `mvn test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	public static void main(String[] args) {
		// Running the class through JUnit rather than calling launch() directly is what gives the
		// Robolectric runner and the @GraphicsMode setting a chance to apply.
		Result r = JUnitCore.runClasses(LaunchApp.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.out.println("LaunchApp: " + (r.wasSuccessful() ? "OK" : "FAILED"));
		// The exit status tells the caller the outcome: 0 when the run succeeded and 1 when it
		// failed.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// Started before any activity is built, so the app's first requests already have a server
		// to reach; port 0 makes the server pick a free port.
		System.out.println("LaunchApp: portal stand-in at " + PortalServer.start(0));
		Context ctx = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app's own launcher entry; the intent has no
		// component, which is why screen 1 uses ri below.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		// The manifest must declare a MAIN/LAUNCHER activity: if it does not, ri is null and the
		// first pass of the loop fails on ri.activityInfo.
		ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, 0);
		new File("target/screens").mkdirs();
		// The loop stops when a screen started nothing (intent becomes null) or after screen 4,
		// which bounds a chain of screens that keeps handing over.
		for (int screen = 1; intent != null && screen <= 4; screen++) {
			Class<? extends Activity> cls = Class.forName(screen == 1 ? ri.activityInfo.name
					: intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The intent that started the screen is passed on, so the activity sees the extras the
			// previous screen put into it.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
			System.out.println("LaunchApp: screen " + screen + " = " + cls.getName());
			View root = activity.getWindow().getDecorView();
			String png = "target/screens/" + screen + "-" + cls.getSimpleName() + ".png";
			draw(root, png);
			dump(root, "");
			System.out.println("LaunchApp: screenshot -> " + png);
			// Advances the paused main looper by 2 s so that delayed hand-overs, such as a
			// postDelayed start, fire now; a screen that waits longer is reported as the last one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Takes the first activity start recorded for this screen; if the screen started
			// several, only that first one is followed.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void draw(View root, String out) throws Exception {
		// A fixed 1280x800 px layout, independent of the configured display, so every PNG has the
		// same size.
		int w = 1280, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		// The NATIVE graphics mode set on the class is what makes this draw real pixels into the
		// bitmap.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (OutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	/**
	 * Prints one line per view in depth-first order, adding two spaces of indent per level; an
	 * INVISIBLE or GONE view is skipped together with its whole subtree.
	 */
	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() == View.NO_ID ? "" : " id=" + name(v);
		String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
		System.out.println("LaunchApp: " + indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}

	private static String name(View v) {
		try {
			// Resolves a resource id to its entry name, for example an id declared as @+id/title
			// prints as "title".
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// Ids with no resource entry, such as ones made at runtime, make the lookup throw; id
			// 1, for example, prints as "0x00000001".
			return String.format("0x%08x", v.getId());
		}
	}
}
