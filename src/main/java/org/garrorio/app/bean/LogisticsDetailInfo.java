/*
 * One logistics step read from JSON: its content text and its time kept as a string, with getters
 * only.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogisticsDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("content")
	private String content;
	@SerializedName("time")
	private String time;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
