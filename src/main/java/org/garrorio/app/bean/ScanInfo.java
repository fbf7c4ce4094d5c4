/*
 * Decodes a scan result into a type code plus an id, a parent id read from "category_id" and a
 * phone read from "phone". The class has no logic beyond its accessors.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * bean：二维码扫描结果信息
 * */
public class ScanInfo implements Serializable {

	/**
	 * Only one type code is defined. A missing "type" leaves 0, which is not TYPE_MALL, so a test
	 * of type against TYPE_MALL fails in that case.
	 */
	public static final int TYPE_MALL = 1;
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("type")
	private int type;
	@SerializedName("id")
	private String id;
	@SerializedName("category_id")
	private String parentId;
	@SerializedName("phone")
	private String loginPhone;
	
	public int getType() {
		return type;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLoginPhone() {
		return loginPhone;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
}
