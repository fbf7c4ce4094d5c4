/*
 * One zone in a region list: an id and name that code can also set, and an int hasNext flag read
 * from the JSON.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZoneInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	/**
	 * An int flag, not a boolean; it is 0 when the key is absent.
	 */
	@SerializedName("hasNext")
	private int hasNext;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHasNext() {
		return hasNext;
	}
}
