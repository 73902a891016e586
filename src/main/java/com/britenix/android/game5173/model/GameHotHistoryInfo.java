/*
 * Serializable entry in a history of hot games, holding a local primary key plus the game's name,
 * pinyin spelling and id. Values come from the three-argument constructor or from the setters.
 */
package com.britenix.android.game5173.model;

import java.io.Serializable;

public class GameHotHistoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id; // 数据库游戏表的主键ID

	public String Name; // 游戏名称
	public String Spell; // 游戏拼音
	public String GameId; // 游戏ID

	public GameHotHistoryInfo() {

	}

	/**
	 * Parameter order is gameId, name, spell; _id is left at 0 by both constructors.
	 */
	public GameHotHistoryInfo(String gameId, String name, String spell) {
		this.GameId = gameId;
		this.Name = name;
		this.Spell = spell;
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

}
