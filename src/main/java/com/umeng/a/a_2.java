/*
 * Process-wide settings and caches, read by g and others through static members; o, p and r are
 * filled on first request and reused for the rest of the process.
 */
package com.umeng.a;

import android.content.Context;

import d.a.ah;

public final class a_2 {
  private static String o = null;
  private static String p = null;
  public static String a = null;
  public static String b = null;
  public static String h;
  public static String d_4 = "";
  public static String e = "";
  public static String i;
  private static double[] q = null;
  private static int[] r;
  /**
   * g checks this: when true, onPageStart and onPageEnd names are dropped, and activity class
   * names are recorded on resume and pause instead.
   */
  public static boolean j_2 = true;
  public static boolean k = true;
  public static boolean l = true;
  public static boolean m = true;
  public static int c;
  /**
   * Session timeout in milliseconds as g uses it: 30000 is 30 seconds.
   */
  public static long n = 30000L;
  public static int g;
  public static b_2 f;

  public static String a(Context context)
  {
    if (o == null)
      o = ah.j(context);
    return o;
  }

  public static String b(Context context)
  {
    if (p == null)
      p = ah.n(context);
    return p;
  }

  public static double[] a()
  {
    return q;
  }

  public static void a(int h, int w)
  {
    if (r == null)
      r = new int[2];
    r[0] = h;
    r[1] = w;
  }

  public static int[] c(Context context)
  {
    if (r == null)
    {
      // j.a(context) must run before j.a() supplies the array; an earlier a(int, int) call skips j
      // entirely.
      j.a(context);
      r = j.a();
    }
    return r;
  }

}
