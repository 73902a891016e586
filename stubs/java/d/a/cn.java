// Stand-in for an obfuscated Umeng analytics interface (d.a.cn): told about an uncaught crash.
package d.a;

public interface cn {
	void a(Throwable throwable);
}
