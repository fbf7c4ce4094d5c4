/*
 * One comment as read from JSON: its time, content, a reply and a list of image addresses, all
 * read-only with no setters.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("time")
	private String time;
	@SerializedName("content")
	private String content;
	@SerializedName("reply")
	private String reply;
	/**
	 * Stays null, not an empty list, when the JSON lacks imageList.
	 */
	@SerializedName("imageList")
	private List<String> imageList;

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getReply() {
		return reply;
	}

	public List<String> getImageList() {
		return imageList;
	}
}
