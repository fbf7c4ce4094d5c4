/*
 * Holds a return record that Gson decodes, pairing its own id and number with the id and number of
 * the order it belongs to. It also carries three amounts, image URL strings and a list of
 * PaybackHistoryInfo entries. The STATUS_ constants give four codes, and getStatus returns the int
 * read from "return_status_id". The class has only accessors, so nothing is checked or derived.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaybackInfo implements Serializable {

	/**
	 * The codes run 1 to 4, and a missing "return_status_id" leaves status at 0, which matches
	 * none of them.
	 */
	public static final int STATUS_WAIT_DISPOSE = 1;
	public static final int STATUS_WAIT_RETURN = 2;
	public static final int STATUS_FINISH = 3;
	public static final int STATUS_FAIL = 4;
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("order_id")
	private String orderId;
	@SerializedName("return_id")
	private String paybackId;
	/**
	 * orderTime comes from "date_modified" and paybackTime from "date_added", so the field names
	 * do not follow the key names; check the mapping before swapping either one.
	 */
	@SerializedName("date_modified")
	private String orderTime;
	@SerializedName("date_added")
	private String paybackTime;
	@SerializedName("return_number")
	private String paybackCode;
	@SerializedName("order_number")
	private String orderCode;
	/**
	 * The key "comment" fills content, which is separate from reason, read from "reason".
	 */
	@SerializedName("comment")
	private String content;
	@SerializedName("reason")
	private String reason;
	@SerializedName("status")
	private String statusContent;
	@SerializedName("return_status_id")
	private int status;
	/**
	 * The three amounts are floats read from "total", "discounts" and "freight". Nothing here
	 * derives one from the others, so a figure such as total minus discounts has to be worked out
	 * by the caller.
	 */
	@SerializedName("total")
	private float paybackPrice;
	@SerializedName("discounts")
	private float subPrice;
	@SerializedName("freight")
	private float freightPrice;
	/**
	 * Both lists are null, not empty, when their key is absent; Gson builds an ArrayList for a
	 * List field.
	 */
	@SerializedName("imageList")
	private List<String> imageList;
	@SerializedName("histories")
	private List<PaybackHistoryInfo> historyList;
	
	public String getOrderId() {
		return orderId;
	}
	
	public String getPaybackId() {
		return paybackId;
	}
	
	public String getPaybackTime() {
		return paybackTime;
	}
	
	public String getOrderTime() {
		return orderTime;
	}
	
	public String getPaybackCode() {
		return paybackCode;
	}
	
	public String getOrderCode() {
		return orderCode;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getReason() {
		return reason;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getStatusContent() {
		return statusContent;
	}
	
	public float getPaybackPrice() {
		return paybackPrice;
	}
	
	public float getSubPrice() {
		return subPrice;
	}
	
	public float getFreightPrice() {
		return freightPrice;
	}
	
	public List<String> getImageList() {
		return imageList;
	}
	
	public List<PaybackHistoryInfo> getHistoryList() {
		return historyList;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public void setPaybackId(String paybackId) {
		this.paybackId = paybackId;
	}
	
	public void setPaybackTime(String paybackTime) {
		this.paybackTime = paybackTime;
	}
	
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	
	public void setPaybackCode(String paybackCode) {
		this.paybackCode = paybackCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setStatusContent(String statusContent) {
		this.statusContent = statusContent;
	}
	
	public void setPaybackPrice(float paybackPrice) {
		this.paybackPrice = paybackPrice;
	}
	
	public void setSubPrice(float subPrice) {
		this.subPrice = subPrice;
	}
	
	public void setFreightPrice(float freightPrice) {
		this.freightPrice = freightPrice;
	}
	
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
	
	public void setHistoryList(List<PaybackHistoryInfo> historyList) {
		this.historyList = historyList;
	}
	
}
