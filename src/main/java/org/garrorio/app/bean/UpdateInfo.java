/*
 * Holds what Gson decodes as a version code from "versionCode", change text from "contents", a
 * download address from "apk" and a list of SQL strings. It also holds an ad wait value and ad
 * link, and a lastTime, all read under their own field names. The class has only accessors, and
 * nothing here compares the version with anything.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * bean：更新信息对象
 * */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read as an int, and a missing key gives 0.
	 */
	@SerializedName("versionCode")
	private int version;
	/**
	 * adWait is an int, and lastTime and adLink are strings; none is annotated, so Gson matches
	 * them by field name under default naming.
	 */
	private int adWait;
	private String lastTime, adLink;
	@SerializedName("contents")
	private String updateContent;
	/**
	 * With no annotation this reads "sqlList" and is null when absent; the class only stores the
	 * strings.
	 */
	private List<String> sqlList;
	@SerializedName("apk")
	private String downloadUrl;
	
	/**
	 * set方法
	 * */
	public void setVersion(int version) {
		this.version = version;
	}
	
	public void setAdWait(int adWait) {
		this.adWait = adWait;
	}
	
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}
	
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public void setSqlList(List<String> sqlList) {
		this.sqlList = sqlList;
	}
	
	/**
	 * get方法
	 * */
	public int getVersion() {
		return version;
	}
	
	public int getAdWait() {
		return adWait;
	}
	
	public String getLastTime() {
		return lastTime;
	}
	
	public String getAdLink() {
		return adLink;
	}
	
	public String getUpdateContent() {
		return updateContent;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public List<String> getSqlList() {
		return sqlList;
	}
	
}
