// Stand-in for the obfuscated Umeng push class UMessage (com.umeng.message.a.a_2): a push message; l is its text.
package com.umeng.message.a;

public class a_2 {
	public String l;
}
