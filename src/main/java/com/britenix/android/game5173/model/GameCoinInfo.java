/*
 * Describes a game offered for coin trading through public string fields: ids, name, pinyin
 * spelling, hot flag, type, state, introduction, sort key, fetch time and small picture. Equality
 * and hashing use only gameId, gameName and gameSpell. Two records for the same game that differ
 * in state, picture or sort therefore count as equal and collapse into one entry in a HashSet or a
 * HashMap key.
 */
package com.britenix.android.game5173.model;

public class GameCoinInfo {

	public String Id;

	/**
	 * gameId, gameName and gameSpell are public and mutable. Changing one after the object is
	 * placed in a hashed collection changes its hash, so lookups for that object no longer find
	 * it.
	 */
	public String gameId;

	public String gameName;

	public String gameSpell;

	public String isHot;

	public String Type;

	public String State;

	public String Introduction;

	/**
	 * Sort is a string, so comparing it directly orders lexically: "10" comes before "9".
	 */
	public String Sort;

	public String getTime;

	public String SmallPic;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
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

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getSort() {
		return Sort;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public void setSmallPic(String smallPic) {
		SmallPic = smallPic;
	}

	/**
	 * Debug string labelled GameAreaInfo; Sort and getTime are not printed.
	 */
	public String toString() {
		return "GameAreaInfo [id=" + Id + ", gameId=" + gameId + ",gameName="
				+ gameName + ",gameSpell=" + gameSpell + ", isHot=" + isHot
				+ ", Type=" + Type + ",State=" + State + ",Introduction="
				+ Introduction + ",SmallPic=" + SmallPic + "]";
	}

	/**
	 * Uses the 31-multiplier pattern over gameId, gameName and gameSpell, the fields equals
	 * compares, each null adding 0. Overflow wraps silently in int.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null the result is 31*(31*(31*1+0)+0)+0 = 29791.
		result = prime * result + ((gameId == null) ? 0 : gameId.hashCode());
		result = prime * result
				+ ((gameName == null) ? 0 : gameName.hashCode());
		result = prime * result
				+ ((gameSpell == null) ? 0 : gameSpell.hashCode());
		return result;
	}

	/**
	 * Matches only objects of exactly this class through getClass, so a subclass instance never
	 * equals one of these. The three key fields are compared null-safely, and two nulls count as
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameCoinInfo other = (GameCoinInfo) obj;
		if (gameId == null) {
			if (other.gameId != null)
				return false;
		} else if (!gameId.equals(other.gameId))
			return false;
		if (gameName == null) {
			if (other.gameName != null)
				return false;
		} else if (!gameName.equals(other.gameName))
			return false;
		if (gameSpell == null) {
			if (other.gameSpell != null)
				return false;
		} else if (!gameSpell.equals(other.gameSpell))
			return false;
		return true;
	}

}
