/*
 * Base activity for feed screens that lays a detail fragment over the feed and keeps the metrics
 * globals in step with whichever of the two is on screen. showDetail creates the fragment on first
 * use, finds the chosen item in the feed context's current list and, when it is found, sets up the
 * fragment's paging, cover image, comments, share prompt and push-timing report before showing it.
 * onBackPressed reverses this by closing an open comment sheet or animating the detail out and
 * restoring the activity's tracking provider. showDetailAt must store a push time before
 * showDetail creates the fragment, because only that creation reads it.
 */
package com.dalviza.melribex.feed;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.dialog.SetAvatarDialogFragment;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.TrackingGlobalsProvider;
import com.dalviza.melribex.metrics.events.DetailPushTimeEvent;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.DetailPushTimeMonitor;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base for feed screens that lay a MelribexDetailFragment over the feed. Back presses and the
 * metrics globals switch between that detail and the activity's own tracking provider.
 */
public abstract class RxBaseFeedActivity extends RxBaseActivity {

    /**
     * Null until the first showDetail call creates it; later calls reuse the same instance and
     * only reconfigure it.
     */
    public MelribexDetailFragment detailFragment;

    /**
     * Read only when showDetail creates the fragment, then reset to 0; if a fragment already
     * exists the value stays pending, and 0 or less means none.
     */
    private long pendingPushTime = 0;

    @Override
    public void onBackPressed() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onBackPressed(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");

        // With the detail visible, an open comment sheet closes and swallows the back press. Only
        // with the sheet closed does the detail animate out.
        if (detailFragment != null && detailFragment.isVisible()) {
            // The current detail item may consume the back press itself
            boolean intercept = true;
            // Assumes the fragment's adapter is already set up, since only a visible fragment
            // reaches this line.
            MelribexDetailViewAdapter adapter = detailFragment.adapter;
            if (adapter.commentsAdapter.isShowing()) {
                adapter.commentsAdapter.hideComments();
            } else {
                intercept = false;
            }
            if (!intercept) {
                // Closing order matters: animate out, push the globals, then reapply the provider,
                // so metrics stop naming the detail.
                detailFragment.animateOut();
                MetricsGlobals.pushGlobals();
                updateMetrics();

                onDetailDismissed();
            }
        } else {
            try {
                // An IllegalStateException thrown by the default back handling is swallowed, so
                // the press is dropped instead of crashing.
                super.onBackPressed();
            } catch (IllegalStateException ignored) {
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Providers are reapplied on each resume because another screen may have replaced the
        // globals meanwhile.
        updateMetrics();
    }

    /**
     * Subclasses may override; returning null makes updateMetrics leave the globals as they are
     * while the detail is hidden.
     */
    public TrackingGlobalsProvider getTrackingProvider() {
        return this;
    }

    /**
     * Chooses the provider by the user-visible hint: the detail fragment while it is shown, else
     * the activity's provider.
     */
    public final void updateMetrics() {
        if (isDetailVisible()) {
            MetricsGlobals.applyProvider(detailFragment);
        } else {
            TrackingGlobalsProvider provider = getTrackingProvider();
            if (provider != null) {
                MetricsGlobals.applyProvider(provider);
            }
        }
    }

    /**
     * Hook for subclasses, called after the detail starts animating out on back press.
     */
    public void onDetailDismissed() {
    }

    public final boolean isDetailVisible() {
        // Uses the user-visible hint, which showDetail sets to true, not whether the fragment is
        // added.
        return detailFragment != null && detailFragment.getUserVisibleHint();
    }

    public final void showDetailAt(Melribex melribex, MelribexDetailStartOptions startOptions, long pushTime) {
        pendingPushTime = pushTime;
        showDetail(melribex, startOptions);
    }

    public final void showDetail(Melribex melribex, MelribexDetailStartOptions startOptions) {
        // No fragment transaction is attempted once the activity is finishing or destroyed.
        if (isFinishing()) return;
        if (isDestroyed()) return;
        if (detailFragment == null) {
            // The container is made visible and the add is committed with commitNow so the
            // fragment is attached before the code below touches it.
            findViewById(R.id.detailFragmentContainer).setVisibility(View.VISIBLE);
            detailFragment = new MelribexDetailFragment();
            if (pendingPushTime > 0) {
                detailFragment.initialPosition = pendingPushTime;
                pendingPushTime = 0;
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.detailFragmentContainer, detailFragment)
                    .commitNow();
        }
        // Linear search of the relay's current list by id with a null-tolerant compare; ids [a, b,
        // c] and a tapped b give foundIndex 1, and no match leaves -1 so nothing is configured or
        // shown.
        final List<Melribex> flipagrams = startOptions.feedContext.getFlipagramsRelay().getValue();
        int foundIndex = -1;
        for (int i = 0; i < flipagrams.size(); ++i) {
            if (TextUtils.equals(flipagrams.get(i)
                                          .getId(), melribex.getId())) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex >= 0) {
            MelribexDetailFragment fragment = detailFragment;
            int statusBarHeight = StatusBars.getHeight(getResources());
            // A fragment still mid-transition keeps its current setup, and only the show
            // transaction below runs.
            if (!fragment.isTransitioning.get()) {
                fragment.setUserVisibleHint(true);
                fragment.feedContext = startOptions.feedContext;
                fragment.adapter.setFlipagrams(flipagrams);
                // The cover animations measure from below the status bar.
                fragment.verticalOffset = statusBarHeight;
                // Globals are pushed before the fragment becomes the provider, matching the push
                // done on back press.
                MetricsGlobals.pushGlobals();
                MetricsGlobals.applyProvider(fragment);
                fragment.recyclerView.scrollToPosition(foundIndex);
                BaseMelribexDetailViewAdapter baseAdapter = fragment.adapter;
                // The matched index becomes both the current page and the page waiting to start.
                baseAdapter.position = foundIndex;
                baseAdapter.pendingPosition = foundIndex;
                fragment.adapter.notifyDataSetChanged();
                // The swipe and home listeners are reattached on each call, replacing any left
                // from an earlier item.
                baseAdapter.setSwipeListener(MelribexDetailFragment$$Lambda$23.create(fragment));
                fragment.adapter.commentsAdapter.setMelribex(fragment.adapter.getCurrentMelribex());
                fragment.loadComments();
                fragment.homeButton.setOnClickListener(MelribexDetailFragment$$Lambda$24.create(fragment));
                if (startOptions.posterAsset != null) {
                    // Start from the poster shown in the feed
                    fragment.canAnimateCover = true;
                    PosterAssetView posterAsset = startOptions.posterAsset;
                    DisplayMetrics metrics = new DisplayMetrics();
                    fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The poster's size comes from its drawable through the mapping lambda, or
                    // from the view's own width and height when it has no drawable.
                    Pair size = (Pair) Optional.ofNullable(posterAsset.posterView.getDrawable()).map(MelribexDetailFragment$$Lambda$20.getInstance())
                            .orElse(new Pair(Integer.valueOf(posterAsset.getWidth()), Integer.valueOf(posterAsset.getHeight())));
                    fragment.coverImage.setOverrideSize((Integer) size.first, (Integer) size.second);
                    fragment.adapter.setOverrideSize(((Integer) size.first).intValue(), ((Integer) size.second).intValue());
                    fragment.coverImage.setDefaultViewWidth(metrics.widthPixels);
                    fragment.coverImage.setPosterFromDrawable(posterAsset.posterView.getDrawable());
                    // The opening page starts from the poster already shown in the feed.
                    fragment.adapter.coverDrawable = posterAsset.posterView.getDrawable();
                    // The cover animation waits for the next layout of the list so the scrolled
                    // page has real positions to animate to.
                    ViewUtil.onNextLayout(fragment.recyclerView, MelribexDetailFragment$$Lambda$21.create(fragment, posterAsset, size));
                } else {
                    fragment.canAnimateCover = false;
                    // Without a poster the cover stays invisible, the list is shown at once, and
                    // the size comes from the item's original video dimensions.
                    Melribex selected = flipagrams.get(foundIndex);
                    DisplayMetrics metrics = new DisplayMetrics();
                    fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Pair size = new Pair<>(selected.getOriginalVideo().getWidth(),
                            selected.getOriginalVideo().getHeight());
                    fragment.coverImage.setOverrideSize((Integer) size.first, (Integer) size.second);
                    fragment.adapter.setOverrideSize(((Integer) size.first).intValue(), ((Integer) size.second).intValue());
                    fragment.coverImage.setDefaultViewWidth(metrics.widthPixels);
                    fragment.coverImage.setVisibility(View.INVISIBLE);
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                }
                // The comment box and its text are cleared so input typed for a previous item
                // doesn't carry over.
                fragment.commentBoxHelper.hideCommentBox();
                fragment.commentText.setText("");
                // Follows later list changes until the fragment is destroyed, delivering on the
                // main thread; the handler also receives the list snapshot taken above.
                fragment.subscriptions.add(fragment.feedContext.getFlipagramsRelay().compose(fragment.<List<Melribex>>bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MelribexDetailFragment$$Lambda$11.create(fragment, flipagrams), MelribexDetailFragment$$Lambda$12.getInstance()));
                // The start options carry the show-comment-list flag in enabled and the comment id
                // in caption.
                if (startOptions.enabled) {
                    fragment.adapter.showComments();
                    if (startOptions.caption != null) {
                        MelribexApi api = fragment.api;
                        String melribexId = fragment.getMelribexId();
                        String commentId = startOptions.caption;
                        // Fetches the comment by id on the io scheduler, maps the response's
                        // comment field, keeps only the first value that passes the filter, and
                        // hands it to the fragment on the main thread.
                        api.service.getComment(melribexId, commentId).subscribeOn(Schedulers.io()).compose(RxErrors.errorTransformer(api.errorHandler)).compose(AbstractApi$$Lambda$10.lambdaFactory$())
                                .map(AbstractApi$$Lambda$6.create(MelribexComment.class, "comment")).first()
                                .filter(MelribexDetailFragment$$Lambda$13.getInstance()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(MelribexDetailFragment$$Lambda$14.create(fragment));
                    }
                }
                // The share-sheet prompt travels in source.
                fragment.pendingShare = startOptions.source;
                Melribex selected = flipagrams.get(foundIndex);
                // Sharing runs once per call. The prompt is cleared after sharing.
                if (fragment.pendingShare != null && selected != null) {
                    new ShareAttemptedEvent().withMelribex(selected).withLocation(ShareAttemptedEvent.Location.CreationFlow).send();
                    MelribexShareHelper helper = new MelribexShareHelper((RxBaseActivity) fragment.getActivity());
                    helper.channelName = fragment.pendingShare;
                    helper.setMelribex(selected);
                    helper.showShareDialog(Optional.of(MelribexDetailFragment$$Lambda$15.create(fragment)), null);
                    fragment.pendingShare = null;
                    SetAvatarDialogFragment.showForViewers(fragment.getActivity().getSupportFragmentManager());
                }
                // Report the time it took from the push to showing the detail
                DetailPushTimeMonitor monitor = MelribexApplication.getInstance().detailPushTimeMonitor;
                // A startTime of -1 means no push was being timed; for example a start 850 ms ago
                // sends a duration of 850.
                if (monitor.startTime != -1L && monitor.active) {
                    long elapsed = System.currentTimeMillis() - monitor.startTime;
                    DetailPushTimeEvent event = new DetailPushTimeEvent();
                    event.melribexId = selected.getId();
                    event.durationMillis = elapsed;
                    event.send();
                }
                // The monitor is reset whether or not a report was sent, so one push is timed at
                // most once.
                monitor.reset();
            }
            // Runs whenever the melribex was found, even for a closing fragment.
            getSupportFragmentManager().beginTransaction().show(detailFragment).commitNow();
        }
    }

}
