// Stand-in for an obfuscated Umeng analytics class (d.a.cr): builds the device description (none without the service).
package d.a;

import android.content.Context;

public class cr {
	public static ad a(Context context) {
		return null;
	}
}
