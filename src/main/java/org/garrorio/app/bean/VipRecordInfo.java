/*
 * One record of a VIP card, used by both the recharge and the spending lists: title, content,
 * amount and time, all kept as strings from the JSON.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipRecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title;
	@SerializedName("content")
	private String content;
	/**
	 * Kept as the server's text, so no number parsing happens here.
	 */
	@SerializedName("money")
	private String money;
	@SerializedName("time")
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}
}
