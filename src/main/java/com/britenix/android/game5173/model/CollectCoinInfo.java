/*
 * Bean for a collected game-coin entry, filled from a JSON request string, holding identifier
 * strings plus display names for the game, area, server and camp. Each field has one getter and
 * one setter, with no logic between them.
 */
package com.britenix.android.game5173.model;

/** 收藏游戏币类:请求json字符串转换的类 */
public class CollectCoinInfo {

	private String gm;
	private String ga;
	private String gs;
	private String gameName; // 游戏区服的名称
	/**
	 * raceid and cate are stored as given, with no parsing or validation here.
	 */
	private String raceid;
	private String cate;

	/**
	 * These names are kept apart from the identifier fields above and set independently; nothing
	 * here keeps the two groups in step.
	 */
	private String serverName;
	private String areaName;
	private String campName;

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
