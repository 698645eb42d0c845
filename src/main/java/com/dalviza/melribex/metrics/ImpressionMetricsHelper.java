/*
 * Decides, on each call for the helper's view, whether the melribex the view shows counts as
 * visible. If it does, an impression event is built and sent, carrying the source label and the
 * current trackingGlobals. Visibility needs the view to be visible, at least the threshold
 * fraction of its height on screen, and no detail view open in a hosting RxBaseFeedActivity. The
 * last sent id lives in an AtomicReference, and the reset and clear callbacks from
 * MainThreadViewHelper wipe it.
 */
package com.dalviza.melribex.metrics;

import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.metrics.events.melribex.MelribexImpressionEvent;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.MainThreadViewHelper;
import com.dalviza.melribex.view.PosterAssetView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends one impression event per melribex while it stays in view. The same id is sent again only
 * after it drops out of view, another id replaces it, or impressions are reset or cleared.
 */
public class ImpressionMetricsHelper<T extends View & MetricsMelribexProvider> extends MainThreadViewHelper<T> {

    /**
     * Attached to each event as it is sent. If this is null, the event gets empty globals.
     */
    public TrackingGlobals trackingGlobals;

    private final String source;
    /**
     * A view counts as visible when its visible height ratio is at least 0.01, so about 1% of its
     * height on screen is enough.
     */
    private final float visibilityThreshold;
    private final AtomicReference<String> lastMelribexId;

    /**
     * Optimization to not continously compute the visible height ratio if the view doesn't move.
     */
    private boolean trackingEnabled = true;
    /**
     * Starting at -1 makes the first check for a poster inside a preview compute the ratio instead
     * of using the cache.
     */
    private int lastTop = -1;
    private int lastLeft = -1;
    private float visibleFraction = 0f;

    private ImpressionMetricsHelper(T view, String source) {
        super(view, 30);
        this.source = source;
        this.visibilityThreshold = 0.01f;
        this.lastMelribexId = new AtomicReference<>();
    }

    public static <T extends View & MetricsMelribexProvider> ImpressionMetricsHelper<T> create(T view) {
        return new ImpressionMetricsHelper<>(view, "grid");
    }



    @Override
    protected final void onImpressionsReset() {
        lastMelribexId.set(null);
    }

    @Override
    protected final void onImpressionsCleared() {
        lastMelribexId.set(null);
    }

    /**
     * Returns true on every path. When the view has no melribex, nothing is sent and the last id
     * is left as it was.
     */
    @Override
    public final boolean trackImpression(T view) {
        Optional<Melribex> melribex = view.getMelribex();
        if (melribex.isPresent()) {
            boolean valid = false;
            final MelribexPreviewView fpv;
            if (view instanceof PosterAssetView &&
                    view.getParent() instanceof MelribexPreviewView) {
                fpv = (MelribexPreviewView) view.getParent();
            } else {
                fpv = null;
            }
            final float visibleHeight;
            // The cache is used only for a PosterAssetView inside a MelribexPreviewView, and it is
            // keyed on the parent's position. If the parent stays at the same left and top, the
            // stored ratio is reused even when the view changed inside it. Other views recompute
            // the ratio on every call.
            if (fpv != null) {
                final int left = fpv.getLeft();
                final int top = fpv.getTop();
                if (left != lastLeft || top != lastTop) {
                    lastLeft = left;
                    lastTop = top;
                    visibleFraction = Views.getVisibleHeightRatio(view);
                    visibleHeight = visibleFraction;
                } else {
                    visibleHeight = visibleFraction;
                }
            } else {
                visibleFraction = Views.getVisibleHeightRatio(view);
                visibleHeight = visibleFraction;
            }
            if (Views.isViewVisible(view) && visibleHeight >= visibilityThreshold) {
                boolean suppressedIsVisible = false;
                // An open detail view in the hosting feed activity hides the grid. A visible
                // poster then counts as not valid, which also clears the last id.
                if (view instanceof PosterAssetView && view.getParent() instanceof MelribexPreviewView && view.getContext() instanceof RxBaseFeedActivity) {
                    final RxBaseFeedActivity activity = (RxBaseFeedActivity) view.getContext();
                    if (activity != null && activity.isDetailVisible()) {
                        suppressedIsVisible = true;
                    }
                }
                if (!suppressedIsVisible) {
                    valid = true;
                }
            }
            if (valid) {
                // getAndSet stores the new id and returns the old one in a single step. Seeing the
                // same melribex again without a gap sends nothing.
                if (!melribex.get().getId().equals(lastMelribexId.getAndSet(melribex.get().getId()))) {
                    // A null creator is logged as text instead of its name.
                    Log.d("FG/ImpressionMetricsHelper", "Tracking " + source + " impression for " + view.getClass().getSimpleName() + ": " + view.hashCode() + " melribex: " + melribex.get().getId() + ": " + (melribex.get().getCreatedBy() != null ? melribex.get().getCreatedBy().getName() : "Created by is null"));
                    final MelribexImpressionEvent event = MelribexImpressionEvent.create();
                    event.melribex = melribex.get();
                    event.melribexId = melribex.get().getId();
                    event.impressionType = source;
                    event.tracked = trackingEnabled;

                    event.setTrackingGlobals(trackingGlobals).send();
                }
            }
            else {
                // Forgetting the id here makes the next visible pass of this melribex count as a
                // new impression.
                lastMelribexId.set(null);
            }
        }
        return true;
    }
}
