// Stand-in for an obfuscated Umeng analytics class (com.umeng.a.b_2): the type of the a_2.f setting, never set.
package com.umeng.a;

public class b_2 {
}
