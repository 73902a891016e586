// Stand-in for the obfuscated Umeng push class UmengRegistrar (com.umeng.message.k): no push service, so no device token.
package com.umeng.message;

import android.content.Context;

public class k {
	public static String d(Context context) {
		return "";
	}
}
