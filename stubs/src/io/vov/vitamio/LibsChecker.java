// Stand-in for the Vitamio player's LibsChecker (outside code: the native player is not rebuilt).
// There are no native libraries to unpack, so the check always lets the caller go on.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
