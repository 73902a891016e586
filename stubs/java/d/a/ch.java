// Stand-in for an obfuscated Umeng analytics class (d.a.ch): the crash catcher, which catches nothing here.
package d.a;

public class ch {
	public void a(cn listener) {
	}
}
