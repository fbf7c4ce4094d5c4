/*
 * One id and name pair read from JSON under the keys id and name, exposed through getters only.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductNatureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
