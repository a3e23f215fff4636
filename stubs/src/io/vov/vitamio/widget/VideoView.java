// Stand-in for the Vitamio player's VideoView (outside code: the native renderer is not rebuilt).
// A plain view that draws nothing: it keeps the path it was given, the playing state and the position
// (advancing with the clock while playing); the duration is the sum of the playlist's #EXTINF entries,
// read in the background like a player preparing (-1 until known, as Vitamio reports before that).
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class VideoView extends View {

	private MediaController mediaController;
	private volatile String path;
	private volatile long duration = -1;
	private boolean playing;
	/** 暂停/跳转时的位置 */
	private long basePos;
	/** 开始播放时的时钟 */
	private long startedAt;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaController(MediaController controller) {
		// This stub only stores the controller; Vitamio's VideoView also attaches it to the view
		// and hands it the player.
		this.mediaController = controller;
	}

	/** 设置播放地址：从头开始播放（控制器原本在准备好后开始播放） */
	public void setVideoPath(String path) {
		this.path = path;
		duration = -1;
		basePos = 0;
		playing = false;
		start();
		readDuration(path);
	}

	public void start() {
		if (!playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
		}
	}

	public void pause() {
		basePos = getCurrentPosition();
		playing = false;
	}

	public void seekTo(long msec) {
		basePos = msec;
		startedAt = SystemClock.uptimeMillis();
	}

	public long getCurrentPosition() {
		long pos = playing ? basePos + SystemClock.uptimeMillis() - startedAt : basePos;
		return duration >= 0 ? Math.min(pos, duration) : pos;
	}

	public long getDuration() {
		return duration;
	}

	private void readDuration(final String playlist) {
		Thread reader = new Thread("VideoView-prepare") {
			@Override
			public void run() {
				long total = 0;
				try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(playlist).openStream(), "UTF-8"))) {
					for (String line; (line = in.readLine()) != null;) {
						if (line.startsWith("#EXTINF:")) {
							total += (long) (Double.parseDouble(line.substring(8).split(",")[0].trim()) * 1000);
						}
					}
					if (total > 0 && playlist.equals(path)) {
						duration = total;
					}
				} catch (Exception e) {
					Log.w("VideoView", "cannot read " + playlist + ": " + e);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
