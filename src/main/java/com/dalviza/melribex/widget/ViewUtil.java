package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalviza.melribex.Log;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Small helpers for views: visibility, and running code once a view has been laid out or is about
 * to be drawn.
 */
public final class ViewUtil {
    private static final String TAG = "FG/ViewUtil";

    private ViewUtil() {
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the given view and hides (GONE) every other view of the group. A view that was hidden
     * fades in.
     */
    public static void showOnly(View shown, View[] views, Context context) {
        for (View view : views) {
            if (view != shown) {
                view.setVisibility(View.GONE);
            }
        }
        if (shown.getVisibility() != View.VISIBLE) {
            shown.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            shown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selected text is bold, unselected text normal, in the view's own font.
     */
    public static void setSelectedStyle(TextView text, boolean selected) {
        Typeface typeface = text.getTypeface();
        text.setTypeface(Typeface.create(typeface, selected ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Formats a duration in milliseconds as minutes and seconds, e.g. 95000 as "1:35".
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Calls the callable before the view's next draw, once. Its result is returned to the view
     * tree: false cancels that draw (e.g. after changing sizes), true lets it go on.
     */
    public static void onPreDraw(final View view, final Callable<Boolean> callable) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }
                return callOrLog(callable, true);
            }
        });
    }

    /**
     * Calls the callable after every layout of the view until it returns true.
     */
    public static void onLayout(final View view, final Callable<Boolean> callable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (callOrLog(callable, true)) {
                    removeLayoutListener(view, this);
                }
            }
        });
    }

    /**
     * Calls the callable after the view's next layout, once, whatever it returns.
     */
    public static void onNextLayout(final View view, final Callable<?> callable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeLayoutListener(view, this);
                try {
                    callable.call();
                } catch (Exception e) {
                    Log.e(TAG, "Layout callback failed", e);
                }
            }
        });
    }

    /**
     * Calls the callable after the view's next layout, then after each later one until it returns
     * true.
     */
    public static void runAfterLayout(final View view, final Callable<Boolean> callable) {
        onLayout(view, callable);
    }

    private static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * A callable that throws counts as done (returns fallback) so a failing listener does not run
     * again on every pass.
     */
    private static boolean callOrLog(Callable<Boolean> callable, boolean fallback) {
        try {
            Boolean result = callable.call();
            return result != null ? result : fallback;
        } catch (Exception e) {
            Log.e(TAG, "View callback failed", e);
            return fallback;
        }
    }
}
