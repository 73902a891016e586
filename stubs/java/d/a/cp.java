// Stand-in for an obfuscated Umeng analytics class (d.a.cp): holds the time of the last report (never reported).
package d.a;

public class cp {
	public long c;
}
