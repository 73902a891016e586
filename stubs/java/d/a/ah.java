// Stand-in for an obfuscated Umeng analytics class (d.a.ah): app and device facts (app key, channel, ...).
package d.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ah {
	/** The UMENG_APPKEY meta-data of the manifest, or null. */
	public static String j(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData.getString("UMENG_APPKEY") : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String n(Context context) {
		return null;
	}

	public static String c(Context context) {
		return "";
	}

	public static boolean f(Context context) {
		return false;
	}
}
