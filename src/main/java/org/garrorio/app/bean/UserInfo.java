/*
 * Holds a user profile that Gson decodes, mapping server keys such as "customer_id", "nickname",
 * "telephone" and "picture" onto descriptive field names. It also holds chat id and password
 * fields, a balance from "v_price", relation and membership ints, sort letters and a boolean
 * isCheck. The class has only accessors, so values are neither validated nor derived.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * A missing "sex" leaves 0, which reads as SEX_NONE.
	 */
	public static final int SEX_NONE = 0;
	/**
	 * The sex codes run 0 to 2; any other number from the server is stored unchanged, since
	 * neither setUserSex nor Gson checks the range.
	 */
	public static final int SEX_MAN = 1;
	public static final int SEX_WOMAN = 2;
	
	/**
	 * A missing "relation" leaves 0, which equals RELATION_APPLY rather than RELATION_NONE at -1,
	 * so an absent key reads the same as RELATION_APPLY.
	 */
	public static final int RELATION_NONE = -1;
	public static final int RELATION_APPLY = 0;
	public static final int RELATION_FRIEND = 1;
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("sex")
	private int userSex;
	/**
	 * These have no annotation, so under Gson's default naming they read "relation" and
	 * "isMember"; isMember is an int, not a boolean.
	 */
	private int relation, isMember;
	@SerializedName("telephone")
	private String userPhone;
	@SerializedName("email")
	private String userEmail;
	@SerializedName("birthday")
	private String userBirthday;
	@SerializedName("member")
	private String userLevel;
	@SerializedName("nickname")
	private String userName;
	@SerializedName("customer_id")
	private String userId;
	@SerializedName("easemob_id")
	private String chatId;
	@SerializedName("easemob_pwd")
	private String chatPassword;
	/**
	 * These five strings have no annotation, so they read keys of the same names; any of them
	 * absent from the JSON stays null until its setter runs.
	 */
	private String idCard, content;
	private String deviceToken, letter, sortLetter;
	@SerializedName("card_number")
	private String inviteCode;
	@SerializedName("fullname")
	private String realName;
	/**
	 * The balance is kept as a float and can also arrive as a quoted number, which Gson accepts.
	 */
	@SerializedName("v_price")
	private float leftMoney;
	/**
	 * Starts false unless the JSON has "isCheck" or setCheck is called.
	 */
	private boolean isCheck;
	@SerializedName("picture")
	private String photoUrl;
	
	public void setLeftMoney(float leftMoney) {
		this.leftMoney = leftMoney;
	}
	
	public float getLeftMoney() {
		return leftMoney;
	}
	
	public String getUserEmail() {
		return userEmail;
	}
	
	public String getUserPhone() {
		return userPhone;
	}
	
	public int getUserSex() {
		return userSex;
	}
	
	public int getRelation() {
		return relation;
	}
	
	public String getUserBirthday() {
		return userBirthday;
	}
	
	public String getUserLevel() {
		return userLevel;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getChatId() {
		return chatId;
	}
	
	public String getChatPassword() {
		return chatPassword;
	}
	
	public String getIdCard() {
		return idCard;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public String getLetter() {
		return letter;
	}
	
	public String getSortLetter() {
		return sortLetter;
	}
	
	public String getInviteCode() {
		return inviteCode;
	}
	
	public String getRealName() {
		return realName;
	}
	
	public boolean isCheck() {
		return isCheck;
	}
	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
	
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	
	public void setRelation(int relation) {
		this.relation = relation;
	}
	
	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}
	
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	
	public void setChatPassword(String chatPassword) {
		this.chatPassword = chatPassword;
	}
	
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * isMember stays a raw int, and nothing here maps it to a boolean, so callers compare the
	 * number.
	 */
	public void setIsMember(int isMember) {
		this.isMember = isMember;
	}

	public int getIsMember() {
		return isMember;
	}

}
