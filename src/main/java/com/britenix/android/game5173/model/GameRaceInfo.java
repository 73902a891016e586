/*
 * Holds one race's id and display name, set through direct field access.
 */
package com.britenix.android.game5173.model;

/** 种族（阵营） */
public class GameRaceInfo {
	public String raceId;
	public String raceName;

	public GameRaceInfo() {
	}

	public String getRaceName() {
		return raceName;
	}
}
