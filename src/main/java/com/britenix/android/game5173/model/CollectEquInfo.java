/*
 * Bean for a collected equipment entry, filled from a JSON request string. It has the same fields
 * and accessors as the collected-coin bean, so data of one shape can fill either class.
 */
package com.britenix.android.game5173.model;

/** 收藏装备类: 请求json字符串转换的类 */
public class CollectEquInfo {

	private String gm;
	private String ga;
	private String gs;
	private String gameName; // 游戏区服的名称
	private String raceid;
	private String cate;

	/**
	 * Display names are held apart from the identifiers and are never derived from them here.
	 */
	private String serverName;
	private String areaName;
	private String campName;

	/**
	 * This getter sits apart from its setter further down, but both act on the same gameName
	 * field.
	 */
	public String getGameName() {
		return gameName;
	}

	public String getGm() {
		return gm;
	}

	public void setGm(String gm) {
		this.gm = gm;
	}

	public String getGa() {
		return ga;
	}

	public void setGa(String ga) {
		this.ga = ga;
	}

	public String getGs() {
		return gs;
	}

	public void setGs(String gs) {
		this.gs = gs;
	}

	public String getRaceid() {
		return raceid;
	}

	public void setRaceid(String raceid) {
		this.raceid = raceid;
	}

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getCampName() {
		return campName;
	}

	public void setCampName(String campName) {
		this.campName = campName;
	}
}
