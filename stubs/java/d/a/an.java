// Stand-in for an obfuscated Umeng analytics class (d.a.an): MD5 of a string as lowercase hex.
package d.a;

import java.security.MessageDigest;

public class an {
	public static String a(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
