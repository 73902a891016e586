// Stand-in for an obfuscated Umeng analytics class (d.a.e): a finished session record, which holds nothing.
package d.a;

import java.util.List;

public class e implements ck {
	public void a(String sessionId) {
	}

	public void a(long startTime) {
	}

	public void b(long endTime) {
	}

	public void c(long duration) {
	}

	public boolean k() {
		return false;
	}

	public void a(u_2 location) {
	}

	public void b(List<u_2> locations) {
	}

	public void a(ad info) {
	}

	public void a(List<w> activities) {
	}
}
