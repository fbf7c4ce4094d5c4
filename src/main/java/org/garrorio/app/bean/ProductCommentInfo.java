/*
 * Holds a product's review summary as Gson decodes it: three counts, a rating string, the
 * "impressList" entries as CommentImpressInfo and the reviews as CommentInfo. It is a plain holder
 * with no logic.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductCommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These have no annotation, so under Gson's default naming they read "totalNumber",
	 * "imageNumber" and "addNumber", and a missing key leaves 0. Nothing checks that these counts
	 * agree with the size of infoList.
	 */
	private int totalNumber, imageNumber, addNumber;
	/**
	 * The key "good" is kept as a String, so no numeric parsing happens here.
	 */
	@SerializedName("good")
	private String degree;
	@SerializedName("impressList")
	private List<CommentImpressInfo> impressInfoList;
	@SerializedName("commentList")
	private List<CommentInfo> infoList;
	
	public int getAddNumber() {
		return addNumber;
	}
	
	public String getDegree() {
		return degree;
	}
	
	public int getImageNumber() {
		return imageNumber;
	}
	
	public List<CommentImpressInfo> getImpressInfoList() {
		return impressInfoList;
	}
	
	public List<CommentInfo> getInfoList() {
		return infoList;
	}
	
	public int getTotalNumber() {
		return totalNumber;
	}
	
	public void setAddNumber(int addNumber) {
		this.addNumber = addNumber;
	}
	
	public void setDegree(String degree) {
		this.degree = degree;
	}
	
	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}
	
	public void setImpressInfoList(List<CommentImpressInfo> impressInfoList) {
		this.impressInfoList = impressInfoList;
	}
	
	public void setInfoList(List<CommentInfo> infoList) {
		this.infoList = infoList;
	}
	
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	
}
