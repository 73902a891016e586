/*
 * Holds one entry of the server's list of games that support coin trading. The public fields are
 * named like the keys in the sample values written beside them. The getters and setters only read
 * and write those same fields, so direct field access and accessor calls always agree.
 */
package com.britenix.android.game5173.model;

/**
 * 后台支持的金币交易游戏列表
 *
 */
public class SupportGameCoin {
	public int id;
	public String OpCompany;// : "FF919E75-609B-4068-ADAF-ACB5DB36C278",
	public String GameId;// : "1ec154ff-f207-4362-bb02-4a40df7e54b8",
	public String GameName;// : "665551111",
	public String Spell;// : "asdasda",
	/**
	 * Held as a String even though the sample value beside it is a number, so any check of it
	 * compares text rather than integers.
	 */
	public String IsCannotTrade;// : 1, //0:可以正常竞价交易 2.只能行情,充值,提现 3.只能求购
	public String SpellInitials;// : "sssss" //拼音首字母

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOpCompany() {
		return OpCompany;
	}

	public void setOpCompany(String opCompany) {
		OpCompany = opCompany;
	}

	public String getGameId() {
		return GameId;
	}

	public void setGameId(String gameId) {
		GameId = gameId;
	}

	public String getGameName() {
		return GameName;
	}

	public void setGameName(String gameName) {
		GameName = gameName;
	}

	public String getSpell() {
		return Spell;
	}

	public void setSpell(String spell) {
		Spell = spell;
	}

	public String getIsCannotTrade() {
		return IsCannotTrade;
	}

	public void setIsCannotTrade(String isCannotTrade) {
		IsCannotTrade = isCannotTrade;
	}

	public String getSpellInitials() {
		return SpellInitials;
	}

	public void setSpellInitials(String spellInitials) {
		SpellInitials = spellInitials;
	}

}
