/*
 * Holds what Gson decodes as a card number from "card_number", a name from "username" and a money
 * value, with accessors only.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("card_number")
	private String card;
	/**
	 * money is a String, not a number, so any arithmetic has to parse it first.
	 */
	@SerializedName("money")
	private String money;
	@SerializedName("username")
	private String name;
	
	public String getCard() {
		return card;
	}
	
	public String getMoney() {
		return money;
	}
	
	public String getName() {
		return name;
	}
	
	public void setCard(String card) {
		this.card = card;
	}
	
	public void setMoney(String money) {
		this.money = money;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
