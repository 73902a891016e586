// Stand-in for an obfuscated Umeng analytics class (d.a.w): one activity time record of a session.
package d.a;

public class w {
}
