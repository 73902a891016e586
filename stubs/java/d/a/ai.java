// Stand-in for an obfuscated Umeng analytics class (d.a.ai): the SDK log, silent here.
package d.a;

public class ai {
	public static void a() {
	}

	public static void b() {
	}

	public static void a(String message, Exception e) {
	}

	public static void b(String message, Exception e) {
	}
}
