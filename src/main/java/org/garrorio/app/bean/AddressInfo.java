/*
 * Holds one shipping address as Gson reads it from the server's JSON keys. It has a contact name
 * and phone, ids and names for the province, city and county levels, a street address and a
 * default flag, and is Serializable as one object.
 */
package org.garrorio.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("address_id")
	private String id;
	@SerializedName("fullname")
	private String name;
	@SerializedName("shipping_telephone")
	private String phone;
	@SerializedName("zone_id")
	private String provinceId;
	@SerializedName("zone")
	private String province;
	@SerializedName("city_id")
	private String cityId;
	@SerializedName("city")
	private String city;
	@SerializedName("district_id")
	private String countyId;
	@SerializedName("district")
	private String county;
	@SerializedName("address")
	private String address;
	/**
	 * An int flag rather than a boolean; it stays 0 when the JSON has no default key.
	 */
	@SerializedName("default")
	private int isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	/**
	 * Province, city and county names have getters only and come from the JSON, while their ids
	 * can also be set in code, so setting an id does not change the name.
	 */
	public String getProvince() {
		return province;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getCounty() {
		return county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsDefault() {
		return isDefault;
	}
}
