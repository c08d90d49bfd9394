/*
 * Serializable record of one video, filled by scanVideos and saveRecentVideo. duration holds the
 * extracted length in milliseconds as text and date a seconds timestamp as text; fileName has a
 * setter but no getter, so only toString reads it.
 */
package iscon.dev.musicvideoeditor.vedioedit.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {

	String title;
	String path;
	String duration;
	String fileName;
	String date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "VideoInfo [title=" + title + ", filename=" + fileName
				+ ", path=" + path + ", duration=" + duration + ", date="
				+ date + "]";
	}

}
