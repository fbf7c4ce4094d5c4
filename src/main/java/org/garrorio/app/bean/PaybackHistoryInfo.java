/*
 * One entry of a payback history read from JSON, with time, title and content all kept as strings
 * and read-only once Gson has filled them.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaybackHistoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("time")
	private String time;
	@SerializedName("title")
	private String title;
	@SerializedName("content")
	private String content;

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
