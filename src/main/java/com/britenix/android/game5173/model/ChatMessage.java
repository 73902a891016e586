/*
 * Holds one chat message row, mapped by the afinal annotation to the "chatmessage" table, with a
 * no-argument constructor for the mapper and a full constructor for building new messages.
 */
package com.britenix.android.game5173.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 一条客服聊天消息，存于表 "chatmessage"。
 */
@Table(name = "chatmessage")
public class ChatMessage {

	/**
	 * Not assigned by either constructor and has no getter or setter here.
	 */
	private int _id; // 消息ID

	private String bizid; // 订单（交谈对象）ID

	private String userid; // 用户ID

	private String content; // 文字内容或图片地址

	private String type; // "text" 或 "picture"

	private String sendorreceive; // "send" 或 "receive"

	private long time; // 时间戳

	public ChatMessage() {
	}

	/**
	 * Fills every field except _id, which keeps its default of 0.
	 */
	public ChatMessage(String bizid, String userid, String content,
			String type, String sendorreceive, long time) {
		this.bizid = bizid;
		this.userid = userid;
		this.content = content;
		this.type = type;
		this.sendorreceive = sendorreceive;
		this.time = time;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendorreceive() {
		return sendorreceive;
	}

	public void setSendorreceive(String sendorreceive) {
		this.sendorreceive = sendorreceive;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
