// Stand-in for an obfuscated Umeng analytics class (d.a.cl): a stored send counter (nothing is counted).
package d.a;

public class cl {
	public int a() {
		return 0;
	}
}
