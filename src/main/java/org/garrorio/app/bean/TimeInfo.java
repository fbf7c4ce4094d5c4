/*
 * Holds what Gson decodes as a day count, adult and child counts from "adultNum" and "childNum",
 * and start and end dates as raw strings from "dateStr" and "dateEnd". days is stored as read and
 * is not computed from the two dates, so nothing here keeps them consistent.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("days")
	private int days;
	@SerializedName("adultNum")
	private int numberAdult;
	@SerializedName("childNum")
	private int numberChild;
	/**
	 * Both dates are kept as strings, so no date parsing or format check happens in this class.
	 */
	@SerializedName("dateStr")
	private String timeStart;
	@SerializedName("dateEnd")
	private String timeEnd;
	
	public int getDays() {
		return days;
	}
	
	public int getNumberAdult() {
		return numberAdult;
	}
	
	public int getNumberChild() {
		return numberChild;
	}
	
	public String getTimeEnd() {
		return timeEnd;
	}
	
	public String getTimeStart() {
		return timeStart;
	}
	
	public void setDays(int days) {
		this.days = days;
	}
	
	public void setNumberAdult(int numberAdult) {
		this.numberAdult = numberAdult;
	}
	
	public void setNumberChild(int numberChild) {
		this.numberChild = numberChild;
	}
	
	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}
	
	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}
	
}
