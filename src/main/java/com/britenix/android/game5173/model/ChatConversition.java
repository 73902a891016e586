/*
 * Row model for one chat conversation, mapped by the afinal library's Table annotation to the
 * chatconversition table. It holds the partner's id and nickname, the user id, two type strings,
 * the unread count, the last message text and a timestamp.
 */
package com.britenix.android.game5173.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "chatconversition")
public class ChatConversition {

	/**
	 * Neither constructor sets this, so it stays 0 until set_id is called.
	 */
	private int _id; // 聊天记录ID

	private String bizid; // 交谈对象ID

	private String userid; // 用户ID

	private String bizname;// 交谈对象昵称

	private String basictype;

	private String servertype;

	private int noreadcount; // 未读消息数量

	private long time; // 时间戳

	private String lastmessage;

	/**
	 * Argument order differs from field order: bizid, basictype, servertype, bizname, userid,
	 * noreadcount, lastmessage, time. Five of the parameters are Strings, so swapping two of them
	 * still compiles and silently stores values in the wrong fields.
	 */
	public ChatConversition(String bizid, String basictype, String servertype,
			String bizname, String userid, int noreadcount,
			String lastmessage, long time) {
		super();
		this.bizid = bizid;
		this.basictype = basictype;
		this.servertype = servertype;
		this.bizname = bizname;
		this.userid = userid;
		this.noreadcount = noreadcount;
		this.lastmessage = lastmessage;
		this.time = time;
	}

	/**
	 * Leaves every field at its default (null strings, 0 count and time), so an instance built
	 * here must be filled through the setters before use.
	 */
	public ChatConversition() {
	}

	public String getBasictype() {
		return basictype;
	}

	public void setBasictype(String basictype) {
		this.basictype = basictype;
	}

	public String getServertype() {
		return servertype;
	}

	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

	public String getBizname() {
		return bizname;
	}

	public void setBizname(String bizname) {
		this.bizname = bizname;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getBizid() {
		return bizid;
	}

	public void setBizid(String bizid) {
		this.bizid = bizid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getNoreadcount() {
		return noreadcount;
	}

	public void setNoreadcount(int noreadcount) {
		this.noreadcount = noreadcount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLastmessage() {
		return lastmessage;
	}

	public void setLastmessage(String lastmessage) {
		this.lastmessage = lastmessage;
	}

}
