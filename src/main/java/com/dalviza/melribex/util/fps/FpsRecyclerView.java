package com.dalviza.melribex.util.fps;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Choreographer;

import com.dalviza.melribex.metrics.events.performance.FpsDataEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * {@link RecyclerView} which measures its FPS while scrolling.
 */

public class FpsRecyclerView extends RecyclerView {

  /**
   * Stays null only until init(), which every constructor calls; the scroll wrapper still checks
   * it before use.
   */
  @Nullable
  private MonitorFpsOnline monitor;

  /** Latest FPS sample, as JSON. */
  JSONObject fpsData;

  Random random;

  String label;

  /** Wrapper registered for each caller listener, keyed by that listener. */
  private Map<RecyclerView.OnScrollListener, RecyclerView.OnScrollListener> scrollWrappers;

  public FpsRecyclerView(Context context) {
    super(context);
    init();
  }

  private void init() {
    // Seeded from the clock, so which samples get reported differs between instances.
    random = new Random(System.currentTimeMillis());

    fpsData = new JSONObject();

    monitor = new MonitorFpsOnline();
    // Runs for every published sample. The catch keeps an exception thrown here from reaching the
    // relay.
    monitor.fpsRelay
      .subscribe(fps -> {
        try {
          fpsData.put("fps", fps);
          // Only send the event for 10% of the samples.
          if (random.nextDouble() < 0.1) {
            // The label is null until setLabel is called.
            FpsDataEvent event = new FpsDataEvent(label);
            event.fps = fps;
            event.send();
          }

          String logSample = String.valueOf(fps);
        } catch (Exception e) {
          e.printStackTrace();
        }
      });

    // Installs the wrapping scroll listener even when no caller listener is given, so scrolling
    // always starts sampling.
    addOnScrollListener((OnScrollListener) null);
  }

  public FpsRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FpsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Set a label to mark these FPS recordings with. Useful when collecting FPS samples in response to a <em>specific</em> event.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Every listener passed in is wrapped, and null is allowed.
   */
  @Override
  public final void addOnScrollListener(final RecyclerView.OnScrollListener listener) {
    // Chain some custom logic to the OnScrollListener, so that we can kick off the FPS monitor
    // whenever the scroller triggers us to scroll.
    RecyclerView.OnScrollListener wrapper = new RecyclerView.OnScrollListener() {

      @Override
      public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (listener != null) {
          listener.onScrolled(recyclerView, dx, dy);
        }
      }

      @Override
      public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (listener != null) {
          listener.onScrollStateChanged(recyclerView, newState);
        }
        // Any state other than idle starts a sample.
        if (newState != RecyclerView.SCROLL_STATE_IDLE && monitor != null) {
          // Start sampling unless a sample is already being taken.
          if (!monitor.running) {
            // Set before posting, so later state changes during the same window post no second
            // callback. Each start uses a new callback, so the frame count begins at zero.
            monitor.running = true;
            monitor.frameCallback = new MonitorFpsOnline$1(monitor);
            Choreographer.getInstance().postFrameCallback(monitor.frameCallback);
          }
        }
      }
    };
    if (listener != null) {
      if (scrollWrappers == null) {
        scrollWrappers = new HashMap<>();
      }
      scrollWrappers.put(listener, wrapper);
    }
    super.addOnScrollListener(wrapper);
  }

  @Override
  public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
    RecyclerView.OnScrollListener wrapper =
        scrollWrappers != null ? scrollWrappers.remove(listener) : null;
    super.removeOnScrollListener(wrapper != null ? wrapper : listener);
  }
}
