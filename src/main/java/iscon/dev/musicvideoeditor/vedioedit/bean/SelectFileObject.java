/*
 * Serializable holder pairing a VideoInfo with a title and a count, with plain accessors and a
 * toString that lists all three.
 */
package iscon.dev.musicvideoeditor.vedioedit.bean;

import java.io.Serializable;

public class SelectFileObject implements Serializable{
	VideoInfo videoInfo;
	String title;
	int count;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}
	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	@Override
	public String toString() {
		return "SelectFileObject [videoInfo=" + videoInfo + ", title=" + title
				+ ", count=" + count + "]";
	}
	
	
	
}
