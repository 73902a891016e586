// Stand-in for an obfuscated Umeng analytics class (com.umeng.a.i): a task handed to h.
package com.umeng.a;

public interface i {
	void a();
}
