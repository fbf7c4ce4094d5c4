/*
 * Holds one comment and, through infoList, its replies as further MessageInfo objects, so a reply
 * thread of any depth maps onto nested instances that Gson fills from the annotated JSON keys. All
 * state is plain fields with getters and setters, and nothing is computed.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String content;
	@SerializedName("coomentId")
	private String commentId;
	/**
	 * These have no annotation, so under Gson's default naming they read the keys "time" and
	 * "replyUserName".
	 */
	private String time, replyUserName;
	@SerializedName("userinfo")
	private UserInfo userInfo;
	/**
	 * Null, not empty, when "replyList" is absent, so code walking the replies has to check for
	 * null at each level.
	 */
	@SerializedName("replyList")
	private List<MessageInfo> infoList;
	
	public String getCommentId() {
		return commentId;
	}
	
	public String getContent() {
		return content;
	}
	
	public List<MessageInfo> getInfoList() {
		return infoList;
	}
	
	public String getReplyUserName() {
		return replyUserName;
	}
	
	public String getTime() {
		return time;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setInfoList(List<MessageInfo> infoList) {
		this.infoList = infoList;
	}
	
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
}
