/*
 * Holds a product record decoded by Gson, with keys that span catalogue, cart ("cart_id"), order
 * ("num", "order_price") and video-verification data. Any key absent from a response leaves its
 * field at null, 0 or false. It also carries two booleans, isCheck and isEdit, plus lists of
 * ProductNatureInfo, image URL strings and UserInfo entries. The class has only getters and
 * setters, and no value is derived.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {

	//视频认证状态
	public static final int STATUS_VIDEO_NONE = -1;
	/**
	 * The codes run -1 to 3. statusVideo has no annotation and defaults to 0, so a response
	 * without "statusVideo" reads as STATUS_VIDEO_VERIFY rather than STATUS_VIDEO_NONE.
	 */
	public static final int STATUS_VIDEO_VERIFY = 0;
	public static final int STATUS_VIDEO_FAIL = 1; 
	public static final int STATUS_VIDEO_WAIT = 2;
	public static final int STATUS_VIDEO_FINISH = 3;
	
	private static final long serialVersionUID = 1L;
	
	private int typeVideo, statusVideo;
	/**
	 * The flags read from "isAdd", "review_type" and "isThree" are kept as raw ints, and nothing
	 * here turns them into booleans.
	 */
	@SerializedName("isAdd")
	private int typeCollect;
	@SerializedName("review_type")
	private int typeComment;
	@SerializedName("isThree")
	private int type360;
	/**
	 * "quantity" lands in limitNumber, which is distinct from orderNumber ("num") and saleNumber
	 * ("month_sale"); no code here links these three counts.
	 */
	@SerializedName("quantity")
	private int limitNumber;
	/**
	 * Under Gson's default naming these read "imageUrl", "name" and "timeVideo"; urlList below is
	 * a separate list read from "imageList".
	 */
	private String imageUrl, name, timeVideo;
	@SerializedName("product_id")
	private String id;
	@SerializedName("goodsNumber")
	private String code;
	/**
	 * Null unless the response carries "cart_id".
	 */
	@SerializedName("cart_id")
	private String cartId;
	@SerializedName("direct")
	private String content;
	@SerializedName("category_name")
	private String subTypeName;
	/**
	 * The start and end of the time window are kept as raw strings, with no parsing or comparison
	 * here, so any date handling is left to the caller.
	 */
	@SerializedName("date_start")
	private String specialTimeStart;
	@SerializedName("date_end")
	private String specialTimeEnd;
	@SerializedName("reason")
	private String reasonVideo;
	/**
	 * The four prices are doubles: oldPrice from "before", newPrice from "price", freightPrice
	 * from "freights" and orderPrice from "order_price". None is computed from another, so a
	 * difference such as 100.0 before and 80.0 now giving 20.0 has to be worked out by the caller.
	 */
	@SerializedName("before")
	private double oldPrice;
	@SerializedName("price")
	private double newPrice;
	@SerializedName("freights")
	private double freightPrice;
	@SerializedName("order_price")
	private double orderPrice;
	/**
	 * These are not annotated, so Gson fills them only if the JSON has "isCheck" or "isEdit";
	 * otherwise they start false until setCheck or setEdit is called.
	 */
	private boolean isCheck, isEdit;
	@SerializedName("month_sale")
	private int saleNumber;
	@SerializedName("num")
	private int orderNumber;
	/**
	 * The key "userInfo" holds a list here, unlike the single userVideo below, which has no
	 * annotation and reads "userVideo".
	 */
	@SerializedName("userInfo")
	private List<UserInfo> chatList;
	@SerializedName("nature")
	private List<ProductNatureInfo> natureList;
	/**
	 * Every list field stays null when its key is absent.
	 */
	@SerializedName("imageList")
	private List<String> urlList;
	private UserInfo userVideo;
	
	public void setUrlList(List<String> urlList) {
		this.urlList = urlList;
	}
	
	public List<String> getUrlList() {
		return urlList;
	}
	
	public void setUserVideo(UserInfo userVideo) {
		this.userVideo = userVideo;
	}
	
	public UserInfo getUserVideo() {
		return userVideo;
	}
	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean isCheck() {
		return isCheck;
	}
	
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	
	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}
	
	public double getOrderPrice() {
		return orderPrice;
	}
	
	public void setTypeVideo(int typeVideo) {
		this.typeVideo = typeVideo;
	}
	
	public int getTypeVideo() {
		return typeVideo;
	}
	
	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
	
	public String getSubTypeName() {
		return subTypeName;
	}
	
	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public int getOrderNumber() {
		return orderNumber;
	}
	
	public void setReasonVideo(String reasonVideo) {
		this.reasonVideo = reasonVideo;
	}
	
	public String getReasonVideo() {
		return reasonVideo;
	}
	
	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}
	
	public double getNewPrice() {
		return newPrice;
	}
	
	public void setTimeVideo(String timeVideo) {
		this.timeVideo = timeVideo;
	}
	
	public String getTimeVideo() {
		return timeVideo;
	}
	
	public void setStatusVideo(int statusVideo) {
		this.statusVideo = statusVideo;
	}
	
	public int getStatusVideo() {
		return statusVideo;
	}
	
	public void setSpecialTimeStart(String specialTimeStart) {
		this.specialTimeStart = specialTimeStart;
	}
	
	public String getSpecialTimeStart() {
		return specialTimeStart;
	}
	
	public void setSpecialTimeEnd(String specialTimeEnd) {
		this.specialTimeEnd = specialTimeEnd;
	}
	
	public String getSpecialTimeEnd() {
		return specialTimeEnd;
	}
	
	public void setTypeComment(int typeComment) {
		this.typeComment = typeComment;
	}
	
	public int getTypeComment() {
		return typeComment;
	}
	
	public void setType360(int type360) {
		this.type360 = type360;
	}
	
	public int getType360() {
		return type360;
    }
	
	public void setLimitNumber(int limitNumber) {
		this.limitNumber = limitNumber;
	}
	
	public int getLimitNumber() {
		return limitNumber;
	}
	
	public void setSaleNumber(int saleNumber) {
		this.saleNumber = saleNumber;
	}
	
	public int getSaleNumber() {
		return saleNumber;
	}
	
	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}
	
	public double getOldPrice() {
		return oldPrice;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setFreightPrice(double freightPrice) {
		this.freightPrice = freightPrice;
	}
	
	public double getFreightPrice() {
		return freightPrice;
	}
	
	public void setChatList(List<UserInfo> chatList) {
		this.chatList = chatList;
	}
	
	public List<UserInfo> getChatList() {
		return chatList;
	}
	
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	
	public String getCartId() {
		return cartId;
	}
	
	public void setTypeCollect(int typeCollect) {
		this.typeCollect = typeCollect;
	}
	
	public int getTypeCollect() {
		return typeCollect;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setNatureList(List<ProductNatureInfo> natureList) {
		this.natureList = natureList;
	}
	
	public List<ProductNatureInfo> getNatureList() {
		return natureList;
	}
	
}
