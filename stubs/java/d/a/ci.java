// Stand-in for an obfuscated Umeng analytics class (d.a.ci): the event recorder, which sends nothing.
package d.a;

import android.content.Context;

public class ci {
	public ci(Context context) {
	}

	public void a(String event) {
	}
}
