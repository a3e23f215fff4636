// Stand-in for the Vitamio player's io.vov.utils.StringUtils (outside code); only generateTime, which the app calls.
package io.vov.utils;

import java.util.Locale;

public class StringUtils {

	/** 毫秒转为 mm:ss，满一小时为 hh:mm:ss */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
