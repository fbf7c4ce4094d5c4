/*
 * One comment impression tag read from JSON, with its id, name and count, plus a check flag that
 * code can set.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentImpressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("count")
	private int count;
	/**
	 * Not annotated, so Gson maps it to a key named check; without one it is false until setCheck.
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
