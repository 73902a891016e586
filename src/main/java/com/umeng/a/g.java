/*
 * Keeps the analytics session state behind the static agent, mostly in the umeng_general_config
 * preferences. Resume and pause work is wrapped in i callbacks handed to h.a. Resume starts a new
 * session or extends the current one by comparing stored times against a_2.n, and pause stamps end
 * times that the next resume reads. d(Context) caches the application context and builds g_3 and
 * h_2 once, and resume, pause and event calls run it first. The constructor passes this to ch, and
 * a(Throwable), from cn, writes the pause stamps and hands the throwable to h_2.
 */
package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;

import d.a.ad;
import d.a.ah;
import d.a.ai;
import d.a.an;
import d.a.cf;
import d.a.ch;
import d.a.ci;
import d.a.ck;
import d.a.cn;
import d.a.co;
import d.a.cr;
import d.a.cs;
import d.a.u_2;
import d.a.w;

import java.util.Arrays;
import java.util.List;

public final class g
  implements cn
{
  private cf h_2;
  private ci g_3;
  private final com.umeng.a.a.b_2 a = new com.umeng.a.a.b_2();
  private f c;
  private Context b = null;

  private cs e = new cs();
  private co f = new co();
  private ch d_4 = new ch();

  /**
   * Guards d(Context) so its objects are built once; no path sets it back to false.
   */
  private boolean i = false;

  g()
  {
	  this.d_4.a(this);
  }

  private void d(Context context)
  {
    if (!this.i)
    {
      this.b = context.getApplicationContext();

      this.g_3 = new ci(this.b);

      this.h_2 = cf.a(this.b);
      this.i = true;
    }
  }

  final void a(String name)
  {
    // Page names are dropped when a_2.j_2 is set, and b(Context) and c(Context) pass activity
    // class names to e instead. Exceptions are printed, not thrown.
    if (a_2.j_2) return;
    try
    {
      this.e.a(name);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  final void b(String name)
  {
    if (a_2.j_2)
      return;
    try
    {
      this.e.b(name);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Passes the context to the shared com.umeng.a.a.b_2, then gives that object to cf for the
   * context. A null context goes to ai.b(), and cf exceptions are ignored.
   */
  final void a(Context context) {
    if (context == null) {
      ai.b();
      return;
    }

    a.a(context);

    try {
    	cf.a(context).a(a);
      return;
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Resume path: checks the context on the caller's thread and initializes once, then hands h.a a
   * callback that chooses between a new and an extended session.
   */
  final void b(final Context context)
  {
    if (context == null) {
      ai.b();
      return;
    }
    if (a_2.j_2)
      this.e.a(context.getClass().getName());
    try
    {
      if (!this.i)
        d(context);
      h.a(new i()
      {
        @Override
        public final void a()
        {
          Context appContext = context.getApplicationContext();
          co cache = g.this.f;
          // Mode 0 is Context.MODE_PRIVATE; preferences and sessionPrefs below open this same
          // file.
          SharedPreferences preferences = appContext.getSharedPreferences("umeng_general_config", 0);

          if (preferences != null)
          {
            long startTime = preferences.getLong("a_start_time", 0L);
            long endTime = preferences.getLong("a_end_time", 0L);
            long now = System.currentTimeMillis();
            boolean newSession;

            // a start time still running within the timeout keeps the current session
            if ((startTime != 0L) && (now - startTime < a_2.n))
            {
              ai.b();
              newSession = false;
            }
            else
            {
              // Otherwise a new session starts only if the last pause is more than a_2.n ago. With
              // the default 30000, a pause 20000 ms earlier extends the session and one 40000 ms
              // earlier starts a new one; a_end_time 0, as on first launch, starts a new one.
              newSession = now - endTime > a_2.n;
            }

            if (newSession)
            {
              cf reporter = cf.a(appContext);
              String suffix = ah.c(appContext);
              String appKey = a_2.a(appContext);

              long time = System.currentTimeMillis();

              // Thrown inside the callback before any preferences are written, so the old session
              // stays stored.
              if (appKey == null) {
                throw new RuntimeException("Appkey is null or empty, Please check AndroidManifest.xml");
              }

              StringBuilder builder = new StringBuilder();
              builder.append(time).append(appKey).append(suffix);
              // The id is an.a of time, app key and suffix joined; e.g. time 1000, key K and
              // suffix S give an.a("1000KS").
              String newSessionId = an.a(builder.toString());
              SharedPreferences sessionPrefs = appContext.getSharedPreferences("umeng_general_config", 0);

              String sessionId = sessionPrefs.getString("session_id", null);
              d.a.e session;
              // With no stored id there is no previous session, so cf gets null below.
              if (sessionId == null)
                session = null;
              else {
                long sessionStart = sessionPrefs.getLong("session_start_time", 0L);
                long sessionEnd = sessionPrefs.getLong("session_end_time", 0L);
                long duration = 0L;

                // Duration stays 0 when the session was never paused (end 0) or when end and start
                // are more than 86400000 ms (24 hours) apart, e.g. 25 hours.
                if (sessionEnd != 0L) {
                  duration = sessionEnd - sessionStart;
                  if (Math.abs(duration) > 86400000L)
                    duration = 0L;
                }

                session = new d.a.e();
                session.a(sessionId);
                session.a(sessionStart);
                session.b(sessionEnd);
                session.c(duration);

                double[] location = a_2.a();
                if (location != null) {
                  u_2 point = new u_2(location[0], location[1], System.currentTimeMillis());
                  // session.k() chooses between a(u_2) for the single point and b with a
                  // one-element list.
                  if (session.k())
                    session.a(point);
                  else
                    session.b(Arrays.asList(new u_2[] { point }));
                }

                ad info = cr.a(appContext);
                if (info != null) {
                  session.a(info);
                }

                List<w> activities = cs.a(sessionPrefs);

                if ((activities != null) && (activities.size() > 0)) {
                  session.a(activities);
                }

                // The stored session is already copied into session before these keys are removed
                // and activities emptied; a_start_time and a_end_time are written again at the end
                // of the callback.
                SharedPreferences.Editor clearEditor = sessionPrefs.edit();
                clearEditor.remove("session_start_time");
                clearEditor.remove("session_end_time");
                clearEditor.remove("session_id");
                clearEditor.remove("a_start_time");
                clearEditor.remove("a_end_time");
                clearEditor.putString("activities", "");
                clearEditor.commit();
              }

              // session_end_time 0 marks the new session as open; if the app never pauses, its
              // reported duration will be 0.
              SharedPreferences.Editor sessionEditor = preferences.edit();
              sessionEditor.putString("session_id", newSessionId);
              sessionEditor.putLong("session_start_time", System.currentTimeMillis());
              sessionEditor.putLong("session_end_time", 0L);
              sessionEditor.commit();
              if (session != null)
                reporter.a(session);
              else {
            	  reporter.a((ck) null);
              }
              String message = "Start new session: " + newSessionId;
              ai.a();
            }
            else
            {
              String message = "Extend current session: " + preferences.getString("session_id", null);
              ai.a();
            }

            // Runs for new and extended sessions alike: a nonzero a_start_time marks the app as
            // resumed, so another resume within a_2.n of it extends the session.
            SharedPreferences.Editor activeEditor = preferences.edit();
            activeEditor.putLong("a_start_time", System.currentTimeMillis());
            activeEditor.putLong("a_end_time", 0L);
            activeEditor.commit();
          }
          if (g.this.c != null) {
            f listener = g.this.c;
          }
        }
      });
    }
    catch (Exception ex)
    {
      ai.b("Exception occurred in Mobclick.onResume(). ", ex);
    }
  }

  /**
   * Pause path: mirrors b(Context) in its null and a_2.j_2 handling, then hands h.a a callback
   * that runs e(Context) with the application context.
   */
  final void c(final Context context)
  {
    if (context == null)
    {
      ai.b();
      return;
    }
    if (a_2.j_2)
      this.e.b(context.getClass().getName());
    try
    {
      if (!this.i) {
        d(context);
      }

      h.a(new i() {
        @Override
        public final void a() {
          g.this.e(context.getApplicationContext());
        }
      });
    }
    catch (Exception ex)
    {
      ai.b("Exception occurred in Mobclick.onRause(). ", ex);
    }
  }

  /**
   * Ends the active period: clears a_start_time and stamps now as a_end_time and session_end_time,
   * which the next resume compares with a_2.n. The stamps are skipped only when no resume was
   * recorded and a_2.j_2 is set. h_2 must already be set by d(Context).
   */
  private void e(Context context)
  {
    co cache = this.f;
    SharedPreferences preferences = context.getSharedPreferences("umeng_general_config", 0);
    if (preferences != null)
    {
      if ((preferences.getLong("a_start_time", 0L) == 0L) && (a_2.j_2))
      {
        ai.b();
      }
      else
      {
        long now = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("a_start_time", 0L);
        editor.putLong("a_end_time", now);
        editor.putLong("session_end_time", now);
        editor.commit();
      }
    }

    this.e.a(context);
    if (this.c != null) {
      f listener = this.c;
    }
    this.h_2.a();
  }

  /**
   * Initializes once with this context before g_3 takes the event; any exception goes to ai.b
   * rather than to the caller.
   */
  public final void a(Context context, String event)
  {
    try {
      if (!this.i) {
        d(context);
      }
      this.g_3.a(event);
      return;
    } catch (Exception ex) {
    	ai.b("", ex);
	}
  }

  /**
   * Crash hook from cn. When a context is cached, a non-null throwable is wrapped in d.a.c_2 for
   * h_2, and the pause stamps of e(Context) are written, so the next start treats the session as
   * ended. h.a() runs after, and errors go to ai.a.
   */
  @Override
  public final void a(Throwable throwable)
  {
    try
    {
      this.e.a();
      if (this.b != null)
      {
        if ((throwable != null) && (this.h_2 != null)) {
          this.h_2.b(new d.a.c_2(throwable));
        }
        e(this.b);
        this.b.getSharedPreferences("umeng_general_config", 0).edit().commit();
      }

      h.a();
    } catch (Exception ex) {
      ai.a("Exception in onAppCrash", ex);
    }
  }
}
