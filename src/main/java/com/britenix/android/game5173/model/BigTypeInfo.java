/*
 * Describes one top-level category of a game, keyed by gameId and BigId. Three flags tell whether
 * areas, servers and races are told apart, alongside a basic type, a name, a fetch time and a
 * buy-mail value kept as a string. Every field is public and also has a getter and setter.
 */
package com.britenix.android.game5173.model;

public class BigTypeInfo {

	public int id;
	public String BasicType;
	/**
	 * The three IsDiff flags are primitive booleans, so they read false until set.
	 */
	public boolean IsDiffGameArea;
	public boolean IsDiffGameServer;
	public boolean IsDiffGameRace;
	public String BigName;
	public String BigId;
	public String getTime;
	public String gameId;
	public String IsBuyMail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBasicType() {
		return BasicType;
	}

	public void setBasicType(String basicType) {
		BasicType = basicType;
	}

	/**
	 * Getter names keep the field's Is prefix, giving isIsDiff names; bean introspection therefore
	 * reports the property as isDiffGameArea, and the same holds for the server and race flags.
	 */
	public boolean isIsDiffGameArea() {
		return IsDiffGameArea;
	}

	public void setIsDiffGameArea(boolean isDiffGameArea) {
		IsDiffGameArea = isDiffGameArea;
	}

	public boolean isIsDiffGameServer() {
		return IsDiffGameServer;
	}

	public void setIsDiffGameServer(boolean isDiffGameServer) {
		IsDiffGameServer = isDiffGameServer;
	}

	public boolean isIsDiffGameRace() {
		return IsDiffGameRace;
	}

	public void setIsDiffGameRace(boolean isDiffGameRace) {
		IsDiffGameRace = isDiffGameRace;
	}

	public String getBigName() {
		return BigName;
	}

	public void setBigName(String bigName) {
		BigName = bigName;
	}

	public String getBigId() {
		return BigId;
	}

	public void setBigId(String bigId) {
		BigId = bigId;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getIsBuyMail() {
		return IsBuyMail;
	}

	public void setIsBuyMail(String isBuyMail) {
		IsBuyMail = isBuyMail;
	}

	/**
	 * Debug string; entries follow one another with no separator, and IsBuyMail is left out.
	 */
	public String toString() {
		return "BigTypeInfo [id="+ id +
				"gameId="+gameId +
				"BasicType="+BasicType +
				"IsDiffGameArea="+IsDiffGameArea +
				"IsDiffGameServer="+IsDiffGameServer+
				"IsDiffGameRace="+IsDiffGameRace+
				"BigName="+BigName+
				"BigId="+BigId+
				"getTime="+getTime+
				"]";
	}
}
