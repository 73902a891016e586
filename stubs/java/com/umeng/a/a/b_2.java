// Stand-in for an obfuscated Umeng analytics class (com.umeng.a.a.b_2): app start info for the reporter, which sends nothing.
package com.umeng.a.a;

import android.content.Context;

public class b_2 {
	public void a(Context context) {
	}
}
