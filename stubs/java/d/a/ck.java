// Stand-in for an obfuscated Umeng analytics type (d.a.ck): a record the reporter can send.
package d.a;

public interface ck {
}
