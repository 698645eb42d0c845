/*
 * Shows a horizontally scrolling strip of frame thumbnails with a pin over it and keeps both in
 * step with the activity's frame source. onCreateView inflates the views and wires separate
 * listener objects to the pin, the strip and the scroller. The strip's click and touch listeners
 * share one startX holder, and the scroll observer is also handed to the progress listener.
 * onResume registers that progress listener and rebuilds one thumbnail per frame, and onDestroy
 * unregisters it.
 */
package com.dalviza.melribex.fragment.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalviza.melribex.FrameSource;
import com.dalviza.melribex.FrameSourceListener;
import com.dalviza.melribex.FrameSourceProvider;
import com.dalviza.melribex.R;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoData;
import com.dalviza.melribex.view.PinView;
import com.dalviza.melribex.view.SquareView;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;

import java.util.concurrent.atomic.AtomicReference;

public class ScrubberFragment extends BaseFragment {
    UsefulHorizontalScrollView scroller;

    LinearLayout scrubber;

    PinView pin;

    private FrameSourceListener listener;

    FrameSource frameSource;

    // Scrolls the thumbnail strip to the given fraction (0..1) of its scrollable width
    static void scrollToPosition(ScrubberFragment fragment, float position, boolean smooth) {
        int measuredWidth = fragment.scroller.getMeasuredWidth();
        int x = (int) ((fragment.scrubber.getMeasuredWidth() - measuredWidth) * position);
        if (!smooth) {
            fragment.scroller.scrollTo(x, 0);
        } else {
            fragment.scroller.smoothScrollTo(x, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_scrubber, container, false);

        scrubber = (LinearLayout) v.findViewById(R.id.scrubber);
        scroller = (UsefulHorizontalScrollView) v.findViewById(R.id.scrubberScroller);
        pin = (PinView) v.findViewById(R.id.pin);

        pin.setOnPositionChangeListener(new ScrubberPinListener(this));

        // The AtomicReference is a mutable holder shared by the click and touch listeners, because
        // a local variable captured by both must be final.
        final AtomicReference<Float> startX = new AtomicReference<Float>(0f);

        scrubber.setOnClickListener(new ScrubberClickListener(this, startX));

        scrubber.setOnTouchListener(new ScrubberTouchListener(this, startX));

        scroller.setOnTouchListener(new ScrollerTouchListener(this));

        ScrubberScrollObserver scrollerObs = new ScrubberScrollObserver(this);
        scroller.setScrollObserver(scrollerObs);

        listener = new ScrubberProgressListener(this, scrollerObs);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hosting activity must implement FrameSourceProvider, or the cast throws
        // ClassCastException.
        FrameSourceProvider activity = FrameSourceProvider.class.cast(getActivity());
        frameSource = activity.getFrameSource();
        if (frameSource != null) {
            frameSource.addListener(listener);

            // Cleared first because onResume runs on every resume; without it the thumbnails would
            // be appended again.
            scrubber.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LocalMelribex fg = frameSource.getMelribex();
            for (final PhotoData pd : fg.frames) {
                SquareView pv = new SquareView(getActivity());
                Uri imageUrl = pd.thumbnailFrameUri(fg);

                new ThumbnailLoader(this, imageUrl, pv, imageUrl.toString(), pv).load();

                pv.prepareForScrubber();
                pv.applyScrubberStyle();
                pv.setTag(pd.order);
                scrubber.addView(pv, lp);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // frameSource is still null if the provider had none, in which case nothing was
        // registered.
        if (frameSource != null) {
            frameSource.removeListener(listener);
        }
    }
}
