/*
 * Holds an order record that Gson decodes from the annotated keys: status, totals, the delivery
 * address and the ordered products as ProductInfo items. The int status comes from
 * "order_status_id", and statusContent holds the matching text from "status". The class has only
 * getters and setters, and no field is derived from another.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * bean：订单信息
 * */
public class OrderInfo implements Serializable {

	//订单状态
	public static final int TYPE_ALL = -1;
	/**
	 * The codes are sparse (1, 2, 3, 5, 7, 11, 19, 20), so they cannot index an array or be
	 * treated as a contiguous range, and TYPE_ALL at -1 lies outside them.
	 */
	public static final int TYPE_WAIT_PAY = 1;
	public static final int TYPE_WAIT_SEND = 2;
	public static final int TYPE_WAIT_RECEIVE = 3;
	public static final int TYPE_FINISH = 5;
	public static final int TYPE_CANCEL = 7;
	public static final int TYPE_RETURN = 11;
	public static final int TYPE_DELETE = 19;
	public static final int TYPE_WAIT_COMMENT = 20;
	
	/**
	 * Fixed at 1, so Java deserialization of a stream written before fields were added still
	 * succeeds, with the new fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("message")
	private String message;
	@SerializedName("date_added")
	private String time;
	@SerializedName("is_return")
	private String returnContent;
	@SerializedName("status")
	private String statusContent;
	@SerializedName("order_number")
	private String orderNumber;
	@SerializedName("order_id")
	private String orderId;
	/**
	 * If "order_status_id" is absent, Gson leaves 0, which matches none of the TYPE_ codes.
	 */
	@SerializedName("order_status_id")
	private int status;
	@SerializedName("show_return")
	private int showReturn;
	/**
	 * Stored as a float, and Gson also accepts the total when it is sent as a quoted number.
	 */
	@SerializedName("total")
	private float totalPrice;
	@SerializedName("addressInfo")
	private AddressInfo addressInfo;
	/**
	 * Null when "products" is absent; each element is a ProductInfo decoded with that class's own
	 * key mapping.
	 */
	@SerializedName("products")
	private List<ProductInfo> infoList;
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}
	
	public AddressInfo getAddressInfo() {
		return addressInfo;
	}
	
	public void setInfoList(List<ProductInfo> infoList) {
		this.infoList = infoList;
	}
	
	public List<ProductInfo> getInfoList() {
		return infoList;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setReturnContent(String returnContent) {
		this.returnContent = returnContent;
	}
	
	public String getReturnContent() {
		return returnContent;
	}
	
	public void setShowReturn(int showReturn) {
		this.showReturn = showReturn;
	}
	
	public int getShowReturn() {
		return showReturn;
	}
	
	public void setStatusContent(String statusContent) {
		this.statusContent = statusContent;
	}
	
	public String getStatusContent() {
		return statusContent;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public String getOrderNumber() {
		return orderNumber;
	}
	
	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public float getTotalPrice() {
		return totalPrice;
	}
	
}
