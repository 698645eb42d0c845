/*
 * A feed-cell overlay that follows one user upload and then offers sharing of the result.
 * bindUploadContext subscribes to an upload's state, progress and uploaded streams. States go
 * through updateState, which switches among the progress panel, the retry/cancel failure panel and
 * showPreview; an uploaded melribex is stored in feedItem before showPreview runs. The owner must
 * set feedItem, and optionally setShareButtons and setCancelRelay, before states arrive. Each
 * click listener builds a short Rx chain that reads feedItem at click time and drops the click
 * while the needed value is null.
 */
package com.dalviza.melribex.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.creation.UploadCreationMelribexManager.CreationFlipUploadContext;
import com.dalviza.melribex.creation.view.CreationToolView;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRetryEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.subscriptions.CompositeSubscription;

/**
 * Feed-cell overlay for one creation melribex. It shows upload progress, then either retry/cancel
 * after a failure or share actions once the melribex exists. The host Context must be an
 * RxBaseActivity.
 */
public class CreationMelribexPreviewView extends FrameLayout {

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind in the
     * constructor, so they are null before that call and after an unbind.
     */
    @Bind(R.id.post_upload_attempt_ui)               View              postUploadAttemptUI;
    @Bind(R.id.progress_container)                   View              progressContainer;
    @Bind(R.id.upload_failed)                        View              uploadFailedText;
    @Bind(R.id.progress_check)                       View              progressCheck;
    @Bind(R.id.upload_share_text)                    View              shareText;
    @Bind(R.id.progress_bar)                         ProgressBar       progressBar;
    @Bind(R.id.progress_percent)                     TextView          progressPercent;
    @Bind(R.id.progress_text)                        TextView          progressText;
    @Bind(R.id.upload_share)                         CreationToolView  shareButton;
    @Bind(R.id.upload_retry)                         CreationToolView  retryButton;
    @Bind(R.id.upload_cancel)                        CreationToolView  cancelButton;
    @Bind(R.id.share_button_container)               LinearLayout      shareButtonContainer;

    /**
     * Set from outside the class. Click chains null-check it, but showPreview, melribexBinder and
     * the uploaded-melribex subscriber dereference it directly.
     */
    FeedItemWrapper feedItem;
    /**
     * Read by IdleFunc; bindUploadContext is the only code here that changes it, setting it to
     * false.
     */
    boolean         idle = true;
    MelribexShareHelper shareHelper;

    /**
     * True only between a state 2 and the next state 3, and it decides whether completion animates
     * the check mark or shows the preview at once.
     */
    private boolean uploading = false;

    /**
     * Cancel clicks push the creation melribex here. The method reference is evaluated on each
     * click, so a relay passed to setCancelRelay receives every later click.
     */
    PublishRelay<CreationMelribex> cancelRelay = PublishRelay.create();

    /**
     * The subscriptions of the bound upload, ended when another upload or a melribex is bound, or
     * at the activity's DESTROY.
     */
    private CompositeSubscription uploadSubscriptions = new CompositeSubscription();

    /**
     * Off until setShareButtons is called. While it is off, showPreview shows the single share
     * button instead of the icon row.
     */
    private boolean shareButtonsEnabled = false;
    /**
     * The largest number of destination icons in the row, not counting the extra "more" icon that
     * showPreview always appends.
     */
    private int shareButtonCount = 1;

    public CreationMelribexPreviewView(final Context context)                                     { this(context, null);    }
    public CreationMelribexPreviewView(final Context context, final AttributeSet attrs)           { this(context, attrs, 0);}
    public CreationMelribexPreviewView(final Context context,
                                        final AttributeSet attrs,
                                        final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Checked before anything is inflated, because this constructor and several listeners cast
        // the context to RxBaseActivity for bindUntilEvent.
        if (!(context instanceof RxBaseActivity)) {
            throw new IllegalStateException("This class requires an RxBaseActivity as Context");
        }

        // The layout must be attached to this view before ButterKnife.bind, otherwise the
        // required-view lookups throw.
        inflate(context,
                R.layout.view_creation_melribex_preview,
                this);

        ButterKnife.bind(this);

        this.setBackgroundColor(this.getResources().getColor(R.color.feed_cell_black_overlay));
        // Captured once here so the listeners below can bind their chains to this activity's
        // DESTROY event.
        final RxBaseActivity activity = (RxBaseActivity) context;

        /* set up button behavior */

        retryButton
                .setOnClickListener(
                        view -> Observable.just(CreationMelribexPreviewView.this.feedItem)
                                .filter(item -> Lambdas.isNotNull(item))
                                .map(item -> CreationMelribexPreviewView.this.feedItem.creationMelribex)
                                .filter(creationMelribex -> Lambdas.isNotNull(creationMelribex))
                                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(creationMelribex -> {
                                    // The retry metric is sent for the creation melribex. Then
                                    // beginUpload is called with its id, and the returned upload
                                    // context is bound to this view.
                                    new UploadFailedRetryEvent(creationMelribex).send();
                                })
                                .map(creationMelribex -> UploadCreationMelribexManager.getInstance().beginUpload(creationMelribex.getId()))
                                .subscribe(CreationMelribexPreviewView.this::bindUploadContext)
                );

        // Emits nothing unless feedItem and its creationMelribex are both non-null at the moment
        // of the tap.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both the feed item and its creation melribex go through Lambdas.isNotNull. The
                // chain is tied to the activity's DESTROY event.
                Observable.just(CreationMelribexPreviewView.this.feedItem)
                        .filter(item -> {
                            return Lambdas.isNotNull(item);
                        })
                        .map(item -> {
                            return CreationMelribexPreviewView.this.feedItem.creationMelribex;
                        })
                        .filter(creationMelribex -> {
                            return Lambdas.isNotNull(creationMelribex);
                        })
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(cancelRelay::call);
            }
        });

        /* set up share behavior */

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap anywhere on the overlay shares feedItem.melribex. Until an upload finishes
                // that field is null, so the tap is dropped.
                Observable.just(CreationMelribexPreviewView.this.feedItem)
                        .filter(item -> {
                            return Lambdas.isNotNull(item);
                        })
                        .map(item -> {
                            return CreationMelribexPreviewView.this.feedItem.melribex;
                        })
                        .filter(melribex -> {
                            return Lambdas.isNotNull(melribex);
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(melribex -> {
                            shareMelribex(melribex);
                        });
            }
        });

        // Takes the same path as an overlay tap, with the chain also ended at DESTROY.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Observable.just(CreationMelribexPreviewView.this.feedItem)
                        .filter(item -> {
                            return Lambdas.isNotNull(item);
                        })
                        .map(item -> {
                            return CreationMelribexPreviewView.this.feedItem.melribex;
                        })
                        .filter(melribex -> {
                            return Lambdas.isNotNull(melribex);
                        })
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(melribex -> {
                            shareMelribex(melribex);
                        });
            }
        });

        // Labels on retry and cancel show only when the default locale's language is "en". The
        // check runs once at construction, so a later locale change does not affect this view.
        final int textVisibility = Locale.getDefault().getLanguage().equals("en") ? View.VISIBLE : View.GONE;
        retryButton.setTextVisibility(textVisibility);
        cancelButton.setTextVisibility(textVisibility);

        // The helper is tied to the host activity and tagged with the "feed" channel. showPreview
        // asks it for the destinations that become icons.
        shareHelper = new MelribexShareHelper(activity);
        shareHelper.channelName = "feed";
    }

    /**
     * Clears any orphan flag for this melribex, logs the share attempt, opens the share dialog
     * and hides the overlay.
     */
    private void shareMelribex(Melribex melribex) {
        /* clear the orphan flag of a pending upload for this melribex */

        if (UploadCreationMelribexManager.getInstance().hasOrphanState(melribex.getId())) {
            // Guarded by hasOrphanState, so getOrphanState is only called for an id that has an
            // orphan state.
            UploadCreationMelribexManager.getInstance().getOrphanState(melribex.getId()).enabled = false;
        }

        new ShareAttemptedEvent().
                withMelribex(melribex).
                withLocation(ShareAttemptedEvent.Location.ShareButton).
                send();

        shareHelper.setMelribex(melribex);
        shareHelper.showShareDialog(Optional.empty(), null);

        // After this, only updateState state 1 or a showPreview with a melribex make the overlay
        // visible again.
        this.setVisibility(View.GONE);
    }

    /**
     * Must run before showPreview to take effect. For example, setShareButtons(3) gives up to
     * three destination icons plus the "more" icon.
     */
    public void setShareButtons(final int shareButtons) {
        this.shareButtonsEnabled = true;
        this.shareButtonCount = shareButtons;
    }

    /**
     * Maps an upload state number to the panels. State 1 shows the overlay with both panels
     * hidden, 2 shows progress, 3 completes, 4 and 5 show the failure panel, and 6 goes straight
     * to the preview. Any other number hides the whole overlay.
     */
    public final void updateState(final int state) {
        switch (state) {
            case 1:
                this.setVisibility(View.VISIBLE);
                postUploadAttemptUI.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
                break;
            case 2: // uploading
                progressContainer.setVisibility(View.VISIBLE);
                progressText.setText(getResources().getString(R.string.fg_string_uploading_ellipsis));
                postUploadAttemptUI.setVisibility(View.GONE);
                uploading = true;
                break;
            case 3: // complete
                progressText.setText(getContext().getString(R.string.fg_string_complete));
                // If this view saw state 2, the percent fades out and the check mark fades in, and
                // the preview appears when the fade ends. A view that only ever receives state 3
                // shows the preview at once.
                if (uploading) {
                    AnimUtils.fadeOut(progressPercent, getContext(), R.anim.fg_fade_out);
                    AnimUtils.fadeIn(progressCheck, getContext(), R.anim.fg_fade_in_super_slow, () -> {
                        showPreview();
                    });
                    // Cleared when the animation starts rather than when it ends, so a repeated
                    // state 3 skips the animation.
                    uploading = false;
                } else {
                    showPreview();
                }
                break;
            case 4: // fall through
            case 5:
                // Both share paths are hidden here so the failure panel shows only retry, cancel
                // and the failure text.
                postUploadAttemptUI.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                shareButtonContainer.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                uploadFailedText.setVisibility(View.VISIBLE);
                break;
            case 6:
                showPreview();
                break;
            default:
                // Any state outside 1 to 6 hides the overlay.
                this.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while feedItem.melribex is null. feedItem itself must be set before this runs.
     */
    final void showPreview() {
        if (feedItem.melribex != null) {
            this.setVisibility(View.VISIBLE);
            postUploadAttemptUI.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);

            if (shareButtonsEnabled) {
                shareButton.setVisibility(View.GONE);
                shareText.setVisibility(View.VISIBLE);
                shareButtonContainer.setVisibility(View.VISIBLE);
                // showPreview can run more than once, for example from state 3 and again from the
                // uploaded stream. Clearing first rebuilds the icon row instead of appending a
                // second one.
                shareButtonContainer.removeAllViews();

                List<MelribexShareHelper.ShareDestination> shareDestinations = new ArrayList<>(shareButtonCount);

                // Destinations are taken in the helper's order, skipping those in
                // defaultDestinations, and the loop stops when the count is reached. For example,
                // with a count of 2 and destinations A (a default), B, C and D, the icons are B
                // and C. A count of 0 or less never equals the size after an add, so every
                // non-default destination is taken.
                for (MelribexShareHelper.ShareDestination destination : shareHelper.getShareDestinations()) {
                    if (MelribexShareHelper.containsDestination(destination, MelribexShareHelper.defaultDestinations) == false) {
                        shareDestinations.add(destination);
                        if (shareDestinations.size() == shareButtonCount) {
                            break;
                        }
                    }
                }

                for (final MelribexShareHelper.ShareDestination destination : shareDestinations) {
                    // Each icon is loaded from the destination's ResolveInfo through the
                    // PackageManager and is not rotated. Its click goes straight to
                    // shareHelper.shareTo for that destination.
                    addShareButton(
                            destination.getResolveInfo().loadIcon(getContext().getPackageManager()),
                            0,
                            new Action0() {
                                @Override
                                public void call() {
                                    shareHelper.shareTo(destination);
                                }
                            });
                }

                /* add more button */
                addShareButton(ContextCompat.getDrawable(getContext(), R.drawable.fg_icon_share_more), 90, () -> {
                    // The "more" icon, rotated 90 degrees, opens the full share dialog through
                    // shareMelribex, which also hides the overlay.
                    Observable.just(CreationMelribexPreviewView.this.feedItem)
                            .filter(item -> {
                                return Lambdas.isNotNull(item);
                            })
                            .map(item -> item.melribex)
                            .filter(melribex -> {
                                return Lambdas.isNotNull(melribex);
                            })
                            .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(melribex -> {
                                shareMelribex(melribex);
                            });
                });
            } else {
                shareButton.setVisibility(View.VISIBLE);
                shareText.setVisibility(View.GONE);
                shareButtonContainer.setVisibility(View.GONE);
            }

            // These three are hidden in both branches, so a preview never shows the failure
            // controls.
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            uploadFailedText.setVisibility(View.GONE);

            // The overlay is made to cover the parent on the next pre-draw, after the parent has
            // been measured.
            matchParentSize();

        }

    }

    final void matchParentSize() {
        // The view must already have a parent, and that parent must be a View, when this runs.
        final View parent = (View) getParent();
        parent.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ((View) getParent()).getViewTreeObserver().removeOnPreDrawListener(this);
                        // Changes the existing LayoutParams in place, so the view must already
                        // have them. requestLayout then applies the new size, and returning true
                        // lets the frame draw.
                        getLayoutParams().height = parent.getHeight();
                        getLayoutParams().width = parent.getWidth();
                        requestLayout();
                        return true;
                    }
                }
        );
    }

    /**
     * Appends a square icon of fg_share_icon_size to shareButtonContainer, centered and with equal
     * left and right margins. The rotation is in degrees and applies to the image, as with the 90
     * degrees given to the "more" icon.
     */
    private void addShareButton(final Drawable icon, final float rotation, final Action0 action) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setRotation(rotation);
        final int size = getResources().getDimensionPixelSize(R.dimen.fg_share_icon_size);
        final int margin = getResources().getDimensionPixelSize(R.dimen.fg_share_button_container_margin_leftright);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        shareButtonContainer.addView(imageView);
        imageView.setImageDrawable(icon);
        // The action runs only while feedItem.melribex is set, so icons left over from an earlier
        // preview do nothing without a melribex.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The action gets the same feed item and melribex null checks and DESTROY binding
                // as the other share clicks.
                Observable.just(CreationMelribexPreviewView.this.feedItem)
                        .filter(item -> {
                            return Lambdas.isNotNull(item);
                        })
                        .map(item -> {
                            return CreationMelribexPreviewView.this.feedItem.melribex;
                        })
                        .filter(melribex -> {
                            return Lambdas.isNotNull(melribex);
                        })
                        .compose(((RxBaseActivity)getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(melribex -> {
                            action.call();
                        });
            }
        });
    }

    /**
     * Marks the view non-idle and subscribes to three streams, in place of those of the upload
     * bound before, until the activity is destroyed. State changes go to updateState, progress
     * goes to the bar and percent text, and the uploaded melribex goes to showPreview.
     */
    final void bindUploadContext(final CreationFlipUploadContext uploadContext) {
        idle = false;
        // clear() unsubscribes the previous upload's streams but keeps the composite usable for
        // the adds that follow. Without it, an old upload's state and progress would keep driving
        // this view.
        uploadSubscriptions.clear();
        uploadSubscriptions.add(uploadContext.observeState()
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    updateState(integer);
                }));

        // Repeated percentages are dropped, so 40, 40, 41 updates the UI twice. The buffer keeps
        // values that arrive faster than the main thread takes them. The percent is shown as the
        // bare number text.
        uploadSubscriptions.add(uploadContext.progress
                .lift(OperatorAsObservable.instance())
                .lift(OperatorDistinctUntilChanged.instance())
                .lift(OperatorOnBackpressureBuffer.instance())
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressPercentage -> {
                    progressBar.setProgress(progressPercentage);
                    progressPercent.setText(String.valueOf(progressPercentage));
                }));

        // Repeated melribexes are dropped, and then only the first in any one-second window
        // passes. The error handler logs to Crashlytics, so a failing stream does not reach
        // RxJava's missing-handler path.
        uploadSubscriptions.add(uploadContext.uploadedRelay
                .lift(OperatorAsObservable.instance())
                .lift(OperatorDistinctUntilChanged.instance())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        melribex -> {
                            // showPreview reads feedItem.melribex, so it must be stored first.
                            feedItem.melribex = melribex;
                            showPreview();
                        },
                        throwable -> {
                            Crashlytics.logException(throwable);
                        }
                ));
    }

    /**
     * Shows an uploaded melribex in place of the upload progress, and lets go of the upload bound
     * before.
     */
    final MelribexBinder melribexBinder = melribex -> {
        // Ending the upload streams first stops a late state or progress value from overwriting
        // the preview that follows.
        uploadSubscriptions.clear();
        // showPreview reads feedItem.melribex, so it must be stored first.
        feedItem.melribex = melribex;
        showPreview();
    };

    interface MelribexBinder {
        void bindMelribex(Melribex melribex);
    }

    /**
     * Whether the creation melribex of this item has an upload under way. The argument is the
     * signal that asked, and is not read.
     */
    final boolean hasUploadContext(Object signal) {
        // True exactly when findUploadContext returns a non-null context.
        return findUploadContext(signal) != null;
    }

    /**
     * The upload of the creation melribex of this item, or null when there is none.
     */
    final CreationFlipUploadContext findUploadContext(Object signal) {
        // A missing feed item or creation melribex gives null here without consulting the manager.
        if (feedItem == null || feedItem.creationMelribex == null) {
            return null;
        }
        // Looks up the upload in the manager singleton by the creation melribex's id.
        return UploadCreationMelribexManager.getInstance().getUploadContext(feedItem.creationMelribex.getId());
    }

    /**
     * Replaces the relay used by later cancel clicks.
     */
    public void setCancelRelay(PublishRelay<CreationMelribex> cancelRelay) {
        this.cancelRelay = cancelRelay;
    }

}
