/*
 * Holds one game area's id and display name, set through direct field access.
 */
package com.britenix.android.game5173.model;

/** 游戏区 */
public class GameAreaInfo {
	public String areaId;
	public String areaName;

	public GameAreaInfo() {
	}

	public String getAreaName() {
		return areaName;
	}
}
