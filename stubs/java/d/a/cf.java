// Stand-in for an obfuscated Umeng analytics class (d.a.cf): the reporter, which sends nothing.
package d.a;

import android.content.Context;

public class cf {
	private static final cf instance = new cf();

	public static cf a(Context context) {
		return instance;
	}

	public void a() {
	}

	public void a(com.umeng.a.a.b_2 info) {
	}

	public void a(ck record) {
	}

	public void b(c_2 crash) {
	}
}
