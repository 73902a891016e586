// Stand-in for an obfuscated Umeng analytics class (d.a.u_2): a location fix (latitude, longitude, time).
package d.a;

public class u_2 {
	public u_2(double latitude, double longitude, long time) {
	}
}
