package com.umeng.a;

import android.content.Context;
import android.text.TextUtils;

import d.a.ai;

/**
 * Static entry points over one shared g. Empty names and a null context go to ai.b() instead of g.
 */
public final class c_2
{
  private static final g a = new g();

  public static void a(String name) {
    if (!TextUtils.isEmpty(name)) {
      a.a(name);
    }else {
      ai.b();
    }
  }

  public static void b(String name) {
    if (!TextUtils.isEmpty(name)) {
      a.b(name);
    }else {
      ai.b();
    }
  }
 
  /**
   * a(Context) calls g.c, the pause path. b(Context) calls g.b, the resume path. c(Context) calls
   * g.a.
   */
  public static void a(Context context)
  {
    a.c(context);
  }

  public static void b(Context context) {	 
    if (context == null)  { ai.b();}
    else	{			
        a.b(context);  
    }
  }

  public static void a(Context context, String event)
  {
    a.a(context, event);
  }

  public static void c(Context context)
  {
    a.a(context);
  }
}
