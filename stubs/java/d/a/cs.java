// Stand-in for an obfuscated Umeng analytics class (d.a.cs): page and activity timing, which records nothing.
package d.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class cs {
	public void a(String page) {
	}

	public void b(String page) {
	}

	public void a(Context context) {
	}

	public void a() {
	}

	public static List<w> a(SharedPreferences preferences) {
		return null;
	}
}
