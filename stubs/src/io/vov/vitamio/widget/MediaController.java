// Stand-in for the app's Vitamio MediaController (outside code: the player controls are not rebuilt).
// A plain view that keeps what PlayVideoActivity hands it; it draws no controls.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Section;

import java.util.List;

public class MediaController extends FrameLayout {

	private VideoView videoView;
	private int currCwIndex;
	private int currSectionIndex;
	private List<Section> sections;
	private int interModule;
	private String vedioUrl;
	private String lectrueUrl;
	private CourseWare cw;

	public MediaController(Context context) {
		super(context);
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}

	public void setCurrCwIndex(int currCwIndex) {
		this.currCwIndex = currCwIndex;
	}

	public void setCurrSectionIndex(int currSectionIndex) {
		this.currSectionIndex = currSectionIndex;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	public void setInterModule(int interModule) {
		this.interModule = interModule;
	}

	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public void setLectrueUrl(String lectrueUrl) {
		this.lectrueUrl = lectrueUrl;
	}

	public void setCw(CourseWare cw) {
		this.cw = cw;
	}
}
