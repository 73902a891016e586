// Stand-in for the obfuscated Umeng push class UmengMessageHandler (com.umeng.message.j): handles an arrived push message.
package com.umeng.message;

import android.content.Context;

public class j {
	public void a(Context context, com.umeng.message.a.a_2 message) {
	}
}
