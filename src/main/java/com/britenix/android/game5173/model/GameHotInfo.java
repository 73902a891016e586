/*
 * Serializable record of a hot game, holding its name, spelling, game id, fetch time and a local
 * key. Equality and hashing depend only on Name and Spell. Entries with a different GameId or
 * fetch time but the same name and spelling are therefore treated as duplicates, for example when
 * collected into a HashSet.
 */
package com.britenix.android.game5173.model;

import java.io.Serializable;

public class GameHotInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id; // 数据库游戏表的主键ID

	public String Name; // 游戏名称
	public String Spell; // 游戏拼音
	public String GameId; // 游戏ID
	public String getTime; // 获取数据的时间

	public GameHotInfo() {

	}

	/**
	 * Parameter order is gameId, name, spell, getTime; _id stays 0 until set_id is called.
	 */
	public GameHotInfo(String gameId, String name, String spell, String getTime) {
		this.GameId = gameId;
		this.Name = name;
		this.Spell = spell;
		this.getTime = getTime;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getGameId() {
		return GameId;
	}

	public void setGameId(String gameId) {
		this.GameId = gameId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getSpell() {
		return Spell;
	}

	public void setSpell(String spell) {
		this.Spell = spell;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	/**
	 * Debug string; _id and getTime are left out.
	 */
	public String toString() {
		return "GameHotInfo [Name=" + Name + ",Spell=" + Spell + ",GameId="
				+ GameId + "]";
	}

	/**
	 * Hashes Name and Spell, the fields equals compares. Overflow wraps silently.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: with Name and Spell both null, the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((Name == null) ? 0 : Name.hashCode());
		result = prime * result + ((Spell == null) ? 0 : Spell.hashCode());
		return result;
	}

	/**
	 * Uses getClass, so only exact GameHotInfo instances can match. A null Name or Spell matches
	 * only a null in the other object.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GameHotInfo other = (GameHotInfo) obj;
		if (Name == null) {
			if (other.Name != null)
				return false;
		} else if (!Name.equals(other.Name))
			return false;
		if (Spell == null) {
			if (other.Spell != null)
				return false;
		} else if (!Spell.equals(other.Spell))
			return false;
		return true;
	}

}
