/*
 * Runs Runnables on the main thread, optionally under a string tag so that every still-pending
 * runnable of one tag can be cancelled together. Each tagged post takes a reference-counted token
 * shared by that tag and posts it as the message object. The handler releases the token after the
 * runnable runs, and the map entry goes away when the count reaches zero. cancelByTag detaches the
 * token from the map and removes every pending message that carries it.
 */
package io.rongcloud.moment.lib.compress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class TaskScheduler {

  private TaskScheduler(){}

  private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void dispatchMessage(final Message msg) {
      final Runnable callback = msg.getCallback();
      if (callback != null) {
        callback.run();
        // Only tagged posts carry a TaskToken, so untagged runnables never touch the counts.
        if (msg.obj instanceof TaskToken) {
          releaseToken(((TaskToken) msg.obj));
        }
      } else {
        super.dispatchMessage(msg);
      }
    }
  };

  private static final Map<String, TaskToken> tokenCounts = new HashMap<>();

  private static TaskToken acquireToken(final String tag) {
    synchronized (tokenCounts) {
      TaskToken token = tokenCounts.get(tag);

      if (token == null) {
        token = new TaskToken(tag);
        tokenCounts.put(tag, token);
      }
      token.refCount++;

      return token;
    }
  }

  private static void releaseToken(final TaskToken token) {
    synchronized (tokenCounts) {
      if (--token.refCount == 0) {
        final String tag = token.key;
        final TaskToken removed = tokenCounts.remove(tag);
        // If the tag was cancelled and then posted again, the map now holds a newer token, which
        // is put back so its posts stay cancellable.
        if (removed != token) {
          tokenCounts.put(tag, removed);
        }
      }
    }
  }

  public static void postWithTag(final String tag, final Runnable r, final long delayMillis) {
    // An empty tag means untagged: the runnable gets no token, so cancelByTag cannot reach it.
    if ("".equals(tag)) {
      mainHandler.postDelayed(r, delayMillis);
      return;
    }
    final long uptimeMillis = SystemClock.uptimeMillis() + delayMillis;
    final TaskToken token = acquireToken(tag);
    mainHandler.postAtTime(r, token, uptimeMillis);
  }

  public static void postDelayed(final Runnable r, final long delayMillis) {
    postWithTag("", r, delayMillis);
  }

  public static void post(final Runnable r) {
    postWithTag("", r, 0);
  }

  public static void cancelByTag(final String tag) {
    final TaskToken token;
    synchronized (tokenCounts) {
      token = tokenCounts.remove(tag);
    }
    if (token != null) {
      mainHandler.removeCallbacksAndMessages(token);
    }
  }

  private static final class TaskToken {
    final String key;
    int refCount = 0;

    private TaskToken(final String token) {
      this.key = token;
    }
  }

}
