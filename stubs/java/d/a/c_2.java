// Stand-in for an obfuscated Umeng analytics class (d.a.c_2): a crash record.
package d.a;

public class c_2 {
	public c_2(Throwable throwable) {
	}
}
