// Stand-in for an obfuscated Umeng analytics class (d.a.ad): the device and app description attached to a session.
package d.a;

public class ad {
}
