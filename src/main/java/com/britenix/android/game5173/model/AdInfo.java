/*
 * Carries one advertisement's data: an id, picture and link URLs, link and ad names, and a
 * placement with its matching value. Every field is public and also reachable through a getter and
 * setter pair, so either route changes the same value.
 */
package com.britenix.android.game5173.model;

public class AdInfo {

	public int id;
	public String PicUrl;
	public String LinkUrl;
	public String ADAddress; // 广告位置
	public String AddressValues; // 根据广告位置显示对应的值
	public String LinkName;
	public String ADName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicUrl() {
		return PicUrl;
	}

	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public String getADAddress() {
		return ADAddress;
	}

	public void setADAddress(String aDAddress) {
		ADAddress = aDAddress;
	}

	public String getAddressValues() {
		return AddressValues;
	}

	public void setAddressValues(String addressValues) {
		AddressValues = addressValues;
	}

	public String getLinkName() {
		return LinkName;
	}

	public void setLinkName(String linkName) {
		LinkName = linkName;
	}

	public String getADName() {
		return ADName;
	}

	public void setADName(String aDName) {
		ADName = aDName;
	}

	/**
	 * Builds a debug string from all seven fields in a fixed order. Null fields print as the text
	 * null through string concatenation, so this never throws on unset values.
	 */
	public String toString() {
		return "AdInfo [id=" + id + ", PicUrl=" + PicUrl + ",LinkUrl="
				+ LinkUrl + ",LinkName=" + LinkName + ",ADName=" + ADName
				+ "ADAddress=" + ADAddress + ", AddressValues="
				+ AddressValues + "]";
	}

}
