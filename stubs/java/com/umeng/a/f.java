// Stand-in for an obfuscated Umeng analytics type (com.umeng.a.f): a session listener the code holds but never calls.
package com.umeng.a;

public interface f {
}
