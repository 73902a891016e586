package com.britenix.android.game5173.utils;

import java.security.MessageDigest;

public class StringUtils {

	/**
	 * MD5 加密，返回32位小写十六进制字符串
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1)
					sb.append("0");
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断字符串是否全部由数字组成（空串不算）
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
