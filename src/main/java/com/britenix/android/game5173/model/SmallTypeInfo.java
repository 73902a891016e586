/*
 * Describes a subcategory by numeric Id, name, string SmallId, fetch time and the id of its parent
 * category.
 */
package com.britenix.android.game5173.model;

public class SmallTypeInfo {

	public int Id;
	public String SmallName;
	public String SmallId;
	public String getTime;
	/**
	 * bigId links this entry to a top-level category and is read and written only through the
	 * BigType accessors below.
	 */
	public String bigId;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getSmallName() {
		return SmallName;
	}

	public void setSmallName(String smallName) {
		SmallName = smallName;
	}

	public String getSmallId() {
		return SmallId;
	}

	public void setSmallId(String smallId) {
		SmallId = smallId;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	/**
	 * Despite the BigType name, these accessors act on the bigId field.
	 */
	public String getBigType() {
		return bigId;
	}

	public void setBigType(String bigId) {
		this.bigId = bigId;
	}

	/**
	 * Debug string with no separators between entries; bigId is not printed.
	 */
	public String toString() {
		return "SmallTypeInfo [Id=" + Id + "SmallName=" + SmallName
				+ "SmallId=" + SmallId + "getTime=" + getTime + "]";
	}
}
