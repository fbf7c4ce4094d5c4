/*
 * A push message's type code, read from the JSON key type; it is 0 when that key is absent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("type")
	private int type;

	public int getType() {
		return type;
	}
}
