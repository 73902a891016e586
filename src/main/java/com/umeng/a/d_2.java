/*
 * Policies that answer yes or no through a(boolean): e always says true, a_2 echoes its flag, c_2
 * asks whether cl.a() exceeds a threshold, b_2 and d_3 ask whether enough milliseconds have passed
 * since the time in cp.c, and f defers to ah.f.
 */
package com.umeng.a;

import android.content.Context;

import d.a.ah;
import d.a.cl;
import d.a.cp;

public final class d_2
{
  public static class e
  {
    public boolean a(boolean flag)
    {
      return true;
    }
  }

  public static final class a_2 extends d_2.e
  {
    @Override
    public final boolean a(boolean flag) { return flag; }

  }

  public static final class c_2 extends d_2.e
  {
    private final int a;
    private cl b;

    public c_2(cl store, int threshold)
    {
      this.a = threshold;
      this.b = store;
    }

    /**
     * The comparison is strict: with threshold 5, a value of 5 gives false and 6 gives true.
     */
    @Override
    public final boolean a(boolean flag) { return this.b.a() > this.a; }
  }

  public static final class b_2 extends d_2.e
  {
    private long b;
    private long a = 10000L;
    private cp c;

    public b_2(cp store, long interval)
    {
      this.c = store;
      this.b = interval;
      // Intervals under 10000 ms are raised to it, so b_2(store, 3000) waits 10000 ms.
      if (this.b < this.a)
        this.b = this.a;
    }

    @Override
    public final boolean a(boolean flag) { return System.currentTimeMillis() - this.c.c >= this.b; }
  }

  public static final class d_3 extends d_2.e
  {
    /**
     * 86400000 ms is 24 hours, so d_3 says yes once a day has passed since cp.c.
     */
    private long a = 86400000L;
    private cp b;

    public d_3(cp store)
    {
      this.b = store;
    }

    @Override
    public final boolean a(boolean flag)
    {
      return System.currentTimeMillis() - this.b.c >= this.a;
    }
  }

  public static final class f extends d_2.e
  {
    private Context a = null;

    public f(Context context) {
      this.a = context; }

    @Override
    public final boolean a(boolean flag) {
      return ah.f(this.a);
    }
  }
}
