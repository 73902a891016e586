/*
 * Serializable record of one card, keeping its id, number, secret, expiry time and order id as
 * strings behind plain getters and setters.
 */
package com.britenix.android.game5173.model;

import java.io.Serializable;

public class AutoCradInfo implements Serializable {

	/**
	 * Fixed version id checked by Java serialization; a stored instance only reads back into a
	 * class whose value matches.
	 */
	private static final long serialVersionUID = 1L;

	private String CardId;
	private String CradNumer;
	private String cardSecret;
	private String ExpireTime;
	private String orderId;

	public String getCardId() {
		return CardId;
	}

	public void setCardId(String cardId) {
		CardId = cardId;
	}

	public String getExpireTime() {
		return ExpireTime;
	}

	public void setExpireTime(String expireTime) {
		ExpireTime = expireTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCardSecret() {
		return cardSecret;
	}

	public void setCardSecret(String cardSecret) {
		this.cardSecret = cardSecret;
	}

	public String getCradNumer() {
		return CradNumer;
	}

	public void setCradNumer(String cradNumer) {
		CradNumer = cradNumer;
	}

}
