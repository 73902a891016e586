/*
 * Entry from a game directory listing: ids, name, full pinyin and initials, hot flag, type, fee
 * type, a small picture string, fetch time, a column id and an in-memory Bitmap. No equals or
 * hashCode is defined, so lists and sets compare these objects by identity.
 */
package com.britenix.android.game5173.model;

import android.graphics.Bitmap;

/** 游戏目录导航接口实体类 */
public class GameInfo {

	public String id;
	public String gameId;

	public String gameName;

	public String gameSpell; // 游戏名称拼音全拼

	public String isHot;

	public String Type;

	public String SpellInitials;

	public String FeeType;

	/**
	 * The decoded Bitmap is held directly in the object. Every instance that references one keeps
	 * its pixels reachable until this field is cleared or the instance is dropped.
	 */
	public Bitmap bitmap;

	/**
	 * clumId is a primitive int, so it reads 0 until set.
	 */
	public int clumId;

	public String getTime;

	public String SmallPic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameSpell() {
		return gameSpell;
	}

	public void setGameSpell(String gameSpell) {
		this.gameSpell = gameSpell;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public void setSmallPic(String smallPic) {
		SmallPic = smallPic;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getFeeType() {
		return FeeType;
	}

	public void setFeeType(String feeType) {
		FeeType = feeType;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public int getClumId() {
		return clumId;
	}

	public void setClumId(int clumId) {
		this.clumId = clumId;
	}

	public String getSpellInitials() {
		return SpellInitials;
	}

	public void setSpellInitials(String spellInitials) {
		SpellInitials = spellInitials;
	}

	/**
	 * Debug string with no separators between entries; Type, FeeType, clumId, SmallPic and the
	 * bitmap are not printed.
	 */
	public String toString() {
		return "GameInfo [id=" + id + "gameId=" + gameId + "gameName="
				+ gameName + "gameSpell=" + gameSpell + "isHot=" + isHot
				+ "SpellInitials=" + SpellInitials + "getTime=" + getTime + "]";
	}

}
