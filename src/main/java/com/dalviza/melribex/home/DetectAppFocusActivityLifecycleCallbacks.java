/*
 * Tells registered listeners when the app moves between having at least one started activity and
 * having none. The single instance from getInstance is meant to be registered as activity
 * lifecycle callbacks. onActivityStarted and onActivityStopped share one counter, and the
 * listeners are notified only when that counter crosses zero.
 */
package com.dalviza.melribex.home;

import android.app.Activity;

import com.dalviza.melribex.metrics.AbstractActivityLifecycleCallbacks;

import java.util.HashSet;
import java.util.Set;

public class DetectAppFocusActivityLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {
  private static volatile DetectAppFocusActivityLifecycleCallbacks instance;
  private static final String TAG = DetectAppFocusActivityLifecycleCallbacks.class.getCanonicalName();

  /**
   * Counts the activities between onStart and onStop. When activity A opens activity B, B starts
   * before A stops, so the count goes 1, 2, 1 and no focus change is reported.
   */
  private int startedActivityCount = 0;

  public Set<AppFocusChangeListener> listeners = new HashSet<>();

  private DetectAppFocusActivityLifecycleCallbacks() {
  }

  /**
   * Double-checked locking on the volatile field means that at most one instance is ever created,
   * even on concurrent first calls.
   */
  public static DetectAppFocusActivityLifecycleCallbacks getInstance() {
    if (instance == null) {
      synchronized (DetectAppFocusActivityLifecycleCallbacks.class) {
        if (instance == null) {
          instance = new DetectAppFocusActivityLifecycleCallbacks();
        }
      }
    }
    return instance;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // The first started activity means the app came to the foreground
    if (startedActivityCount == 0) {
      if (listeners != null) {
        for (AppFocusChangeListener l : listeners) {
          l.onFocusGained();
        }
      }
    }
    // Incremented after notifying, so the gain fires only for the 0 to 1 step.
    startedActivityCount++;
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Decremented before the check, so the loss fires on the 1 to 0 step.
    startedActivityCount--;
    // No started activity left means the app went to the background
    if (startedActivityCount == 0) {
      if (listeners != null) {
        for (AppFocusChangeListener l : listeners) {
          l.onFocusLost();
        }
      }
    }
  }

  public interface AppFocusChangeListener {
    void onFocusGained();

    void onFocusLost();
  }
}
