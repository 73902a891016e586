/*
 * Static entry points that forward page, lifecycle and event calls to one shared g. An empty page
 * name or a null resume context goes to ai.b() instead of g.
 */
package com.umeng.a;

import android.content.Context;
import android.text.TextUtils;

import d.a.ai;

public final class MobclickAgent
{
  /**
   * Created once when the class loads, so every caller shares its session state.
   */
  private static final g a = new g();

  public static void onPageStart(String name) {
    if (!TextUtils.isEmpty(name)) {
      a.a(name);
    }else {
      ai.b();
    }
  }

  public static void onPageEnd(String name) {
    if (!TextUtils.isEmpty(name)) {
      a.b(name);
    }else {
      ai.b();
    }
  }
 
  /**
   * onPause calls g.c, the pause path. onResume calls g.b, the resume path. c(Context) calls
   * g.a.
   */
  public static void onPause(Context context)
  {
    a.c(context);
  }

  public static void onResume(Context context) {	 
    if (context == null)  { ai.b();}
    else	{			
        a.b(context);  
    }
  }

  public static void onEvent(Context context, String event)
  {
    a.a(context, event);
  }

  public static void c(Context context)
  {
    a.a(context);
  }
}
