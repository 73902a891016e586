/*
 * Holds one server's id and display name, set through direct field access.
 */
package com.britenix.android.game5173.model;

/** 游戏服务器 */
public class GameServerInfo {
	public String serverId;
	public String serverName;

	public GameServerInfo() {
	}

	public String getServerName() {
		return serverName;
	}
}
