/*
 * Shows a banner that follows upload events from the event bus. Each start, progress, success and
 * failure event sets the message, progress bar and retry button through setStatus, then slides the
 * banner in or out through animateVisibility. The mode field tracks the banner across those
 * slides. The handlers and animateVisibility read it to skip a show already under way, and to act
 * on success only while the banner is up or coming in. An event that arrives while the view is
 * detached leaves the mode at PreparingShow, and onAttachedToWindow starts the show later. The
 * animation listener sets the final mode once a slide ends.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.view.animation.AbstractAnimationListener;

import de.greenrobot.event.EventBus;

/**
 * Notifies the user about the status of an upload operation
 */
public class UploadStatusView extends FrameLayout implements View.OnClickListener {
    /**
     * Banner states: Hidden and Showing are settled, the two Animating values last while a slide
     * runs, and PreparingShow marks a show waiting for the view to attach to a window.
     */
    private enum Mode {
        Hidden,
        PreparingShow,
        Showing,
        AnimatingToHidden,
        AnimatingToShowing
    };

    private enum Status { Uploading, Successful, Error }

    private ImageView iconView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button retryButton;
    private EventBus eventBus;

    private MelribexDao melribexDao;
    private Mode mode;
    private boolean respondToEvent;
    /**
     * Uri of the upload named by the latest start or progress event; animateVisibility uses it to
     * look up the item and show its cover thumbnail.
     */
    public Uri melribexUri;

    public void setRespondToEvent(boolean respondToEvent) {
        this.respondToEvent = respondToEvent;
    }

    public UploadStatusView(final Context context) {
        this(context, null);
    }

    public UploadStatusView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadStatusView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.upload_status, this);
        iconView = (ImageView)findViewById(R.id.icon);
        messageView = (TextView)findViewById(R.id.message);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        retryButton = (Button)findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);

        mode = Mode.Hidden;
        setVisibility(GONE);
        respondToEvent = false;

        // Skipped in edit mode so the layout preview can build. In that mode eventBus and
        // melribexDao stay null.
        if (!isInEditMode()) {
            this.eventBus = MelribexApplication.getInstance().eventBus;
            // Registering lets the onEventMainThread methods receive upload events; the bus
            // delivers them on the main thread, so they can change the child views directly.
            this.eventBus.register(this);
            this.melribexDao = new MelribexDao();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        progressBar.setVisibility(GONE);

        // Detaching drops the banner to Hidden, so a later show begins with a fresh slide-in.
        mode = Mode.Hidden;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check avoids a second registration when the view attaches for the first
        // time after the constructor already registered it.
        if (eventBus != null && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // A show requested while the view was detached is started now that it is attached.
        if (mode == Mode.PreparingShow) {
            animateVisibility(true);
        }

        if (mode == Mode.Showing) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void onEventMainThread(MelribexUploadService.UploadStartedEvent e) {
        Log.info("Fg/UploadStatusView", "UploadStartedEvent");
        melribexUri = e.melribexUri;
        setStatus(Status.Uploading);
        animateVisibility(true);
        // Clearing the sticky failure event stops an old failure from being handed to subscribers
        // that register after this new upload began.
        eventBus.removeStickyEvent(MelribexUploadService.UploadFailedEvent.class);
    }

    public void onEventMainThread(MelribexUploadService.UploadProgressEvent e) {
        setStatus(Status.Uploading);
        melribexUri = e.melribexUri;
        // If the banner was not already showing, this resets the bar to 0, before the new value
        // is set below.
        animateVisibility(true);

        // Percent of bytes sent, truncated to an int below; for example, 512 of 2048 bytes gives
        // 25.
        float progressPercent = (float) e.bytesUploaded / (float) e.totalBytes * 100f;
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress((int) progressPercent);
    }

    public void onEventMainThread(final MelribexUploadService.UploadSucceededEvent e) {
        Log.info("Fg/UploadStatusView", "UploadSucceededEvent");
        // Success acts only while the banner is up or coming in; otherwise the event leaves the
        // banner as it is.
        if (mode == Mode.Showing || mode == Mode.AnimatingToShowing) {
            progressBar.setProgress(100);
            setStatus(Status.Successful);
            // The slide-out is delayed by 3000 ms inside animateVisibility, so the success message
            // stays readable before the banner leaves.
            animateVisibility(false);
        }
    }

    public void onEventMainThread(final MelribexUploadService.UploadFailedEvent e) {
        Log.info("Fg/UploadStatusView", "UploadFailedEvent");
        setStatus(Status.Error);
        animateVisibility(true);
    }

    private void setStatus(Status status) {
        switch(status) {
            case Uploading:
                messageView.setText(R.string.fg_string_uploading_melribex);
                progressBar.setVisibility(VISIBLE);
                retryButton.setVisibility(GONE);
                break;
            case Successful:
                messageView.setText(R.string.fg_string_upload_successful);
                progressBar.setVisibility(VISIBLE);
                retryButton.setVisibility(GONE);
                break;
            case Error:
                messageView.setText(R.string.fg_string_error_uploading_melribex);
                progressBar.setVisibility(GONE);
                // Re-enabled here because onClick disables the button after each retry, which
                // blocks repeated taps until a new failure arrives.
                retryButton.setEnabled(true);
                retryButton.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            Log.info("Fg/UploadStatusView", "Clicked 'retry'");
            MelribexUploadService.uploadAll();
            retryButton.setEnabled(false);
        }
    }

    private void animateVisibility(final boolean show) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        long startTime = now;

        // Animations cannot run while detached, so the request becomes PreparingShow, and
        // onAttachedToWindow then runs it as a show.
        if (!ViewCompat.isAttachedToWindow(this)) {
            mode = Mode.PreparingShow;
            return;
        }

        if (getParent() == null) {
            Log.warn("Fg/UploadStatusView", "parent is null");
            return;
        }

        Animation fadingAnimation;
        if (show) {
            // A show already on screen or on its way is left alone, which also keeps repeated
            // progress events from resetting the bar.
            if (mode == Mode.Showing || mode == Mode.AnimatingToShowing) {
                return;
            }

            setVisibility(VISIBLE);
            mode = Mode.AnimatingToShowing;
            fadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_slide_in_from_top);
            if(melribexUri != null) {
                LocalMelribex melribex = melribexDao.getByUri(melribexUri);
                iconView.setImageURI(melribex.getCoverImageThumbnailUri());
            }

            progressBar.setMax(100);
            progressBar.setProgress(0);
        } else {
            mode = Mode.AnimatingToHidden;
            fadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_slide_out_from_top);
            // The slide-out is scheduled 3000 ms ahead, holding the banner on screen that long
            // first.
            startTime += 3000;
            respondToEvent = false;
        }

        Animation currentAnimation = getAnimation();
        // An animation that is still set and has started or not yet ended is replaced, with its
        // timing carried over, so a change of direction does not jump.
        if (currentAnimation != null && (currentAnimation.hasStarted() || !currentAnimation.hasEnded())) {
            long originalStartTime = currentAnimation.getStartTime();

            // Continue from the point the running animation has reached
            if (originalStartTime != -1L) {
                // The new slide starts with as much time left as the old one has already run, so
                // the banner turns back from where it is. With now 1000, an old start of 800 and a
                // duration of 500, the start becomes 700, so 300 ms have elapsed and 200 remain.
                // This also replaces the 3000 ms hide delay.
                startTime = 2 * now - originalStartTime - fadingAnimation.getDuration();
            }

            // Clear the old animation
            currentAnimation.setAnimationListener(null);
            // The old listener was removed just before this, so ending the old animation here
            // cannot set the mode that animation would have set.
            clearAnimation();
        }

        fadingAnimation.setStartTime(startTime);
        fadingAnimation.setInterpolator(new DecelerateInterpolator());
        fadingAnimation.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                // The final mode is set only when the slide ends; a banner that slid out is also
                // removed from layout.
                if (show) {
                    mode = Mode.Showing;
                } else {
                    mode = Mode.Hidden;
                    setVisibility(View.GONE);
                }
            }
        });

        setAnimation(fadingAnimation);
        View parent = (View) getParent();
        // Invalidating the parent makes it redraw, which starts the animation just set on this
        // view.
        parent.invalidate();
    }
}
