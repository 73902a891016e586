/*
 * Encodes bytes as standard Base64 text on a single line through Android's Base64 class.
 */
package com.britenix.android.game5173.crypto;

import android.util.Base64;

public class Base64Codec {

	/**
	 * 标准Base64编码，不换行
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
