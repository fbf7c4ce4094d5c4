/*
 * A mall banner read from JSON, holding only its image URL, with a getter and no setter.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallBannerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("imageUrl")
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
