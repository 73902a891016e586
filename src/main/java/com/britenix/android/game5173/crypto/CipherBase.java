/*
 * Base for byte ciphers. encryptString turns the string into UTF-8 bytes, runs them through the
 * subclass's transform with the key, Base64-encodes the result, and returns null if either input
 * is null.
 */
package com.britenix.android.game5173.crypto;

import java.io.UnsupportedEncodingException;

public class CipherBase {
	
	// 加密
	public byte[] transform(byte[] bysOrg, String key) {
		return null;
	}


	// 字符串加密
	public final String encryptString(String strOrg, String key)
			throws UnsupportedEncodingException {
		String ret = null;
		if (strOrg != null && key != null) {
			byte[] bysRet = transform(strOrg.getBytes("UTF-8"), key);
			ret = new String(Base64Codec.encode(bysRet));
		}
		return ret;
	}
}
