// Stand-in for an obfuscated Umeng analytics class (d.a.co): a cache the session code holds but never reads.
package d.a;

public class co {
}
