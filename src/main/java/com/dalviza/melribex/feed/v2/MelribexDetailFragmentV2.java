/*
 * Wires the detail screen's views and adapter together with Rx streams. onCreateView sets up the
 * list, and it builds the slide animators only once each container has been measured. It turns
 * scrolling into two signals: commentFocusRelay slides the comment bar in or out, and
 * scrollPositionRelay shows the toolbar once the first visible item is past position 0. onResume
 * subscribes to the adapter's relays for paging, rich text taps, delete, report, reply and login,
 * and to the submit button. Actions that need a signed-in user open a login dialog, and a pending
 * like is replayed when that dialog's authRelay emits.
 */
package com.dalviza.melribex.feed.v2;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.SwipeDownFromTopDetector;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;

/**
 * Detail screen for one melribex: the comment list, a toolbar and comment bar that slide in and
 * out, and login prompts that gate liking and commenting.
 */
public class MelribexDetailFragmentV2 extends MainFragment implements VolumeAdjustView.Setup {
    /**
     * Holds whether the comment bar should be shown. Being a BehaviorRelay, it keeps the latest
     * value, so the pre-draw callback can read it with getValue.
     */
    final BehaviorRelay<Boolean> commentFocusRelay = BehaviorRelay.create();
    /**
     * Receives the first visible adapter position from onScrollChanged. Only whether that position
     * is above 0 matters.
     */
    private final BehaviorRelay<Integer> scrollPositionRelay = BehaviorRelay.create();
    @Bind(R.id.list) RecyclerView list;
    @Bind(R.id.comment_container) View commentContainer;
    @Bind(R.id.comment_text) EditText commentText;
    @Bind(R.id.comment_submit) Button commentSubmit;
    @Bind(R.id.cover_image) public PosterAssetView coverImage;
    @Bind(R.id.toolbar_container) View toolbarContainer;
    @Bind(R.id.fg_tool_bar) public Toolbar toolbar;
    /**
     * Created in pre-draw callbacks once the containers have a height, so they are null until the
     * first layout. The subscribers check for null before using them.
     */
    ObjectAnimator commentShowAnimator, commentHideAnimator, toolbarShowAnimator, toolbarHideAnimator;

    public Melribex melribex;
    public String melribexId;
    @Nullable public String commentReplyId;
    /**
     * Read by onScrollChanged. While it is true, the comment bar stays shown even at the top of
     * the list, unless commenting is disabled.
     */
    public boolean isMelribexLoading;

    String pendingShareId;
    /**
     * The action to replay after a login. The subscriber in showLoginDialog resets it to NONE, and
     * only LIKE is acted on.
     */
    LoginAction pendingLoginAction = LoginAction.NONE;
    /**
     * Set from the second element of a loginRequiredRelay pair and passed to likeMelribex when a
     * like is replayed.
     */
    String pendingActionTarget;

    private LinearLayoutManager layoutManager;
    private VolumeAdjustView volumeAdjustView;
    public MelribexApi melribexApi;
    public MelribexDetailViewAdapterV2 adapter;
    public int scrollPosition;
    public float lastScrollOffset;

    public int[] locationOnScreen = new int[2];

    /**
     * Runs when the user swipes down from the top of the list. If the keyboard is open, the swipe
     * closes it; otherwise the activity treats the swipe as a back press.
     */
    private SwipeDownFromTopDetector swipeDownDetector = new SwipeDownFromTopDetector(() -> {
        if (KeyboardUtil.isKeyboardShown(getActivity())) {
            KeyboardUtil.hideKeyboard(toolbar);
        } else {
            getActivity().onBackPressed();
        }
    });

    /**
     * Shared with EnterAnimatorListener and ExitAnimatorListener, which set it true on start and
     * false on end or cancel.
     */
    public AtomicBoolean transitionInProgress = new AtomicBoolean(false);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RxBaseActivity activity = (RxBaseActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_melribex_detail_v2, container, false);
        // Must run before anything below touches the bound view fields.
        ButterKnife.bind(this, rootView);

        // The toolbar container is first moved up by its own height so that it starts off screen.
        // The animators slide it between that offset and 0; for a 56 px container, show runs
        // translationY from -56 to 0.
        ViewUtil.onPreDraw(toolbarContainer, () -> {
            int toolBarContainerHeight = this.toolbarContainer.getHeight();
            toolbarContainer.setTranslationY(-toolBarContainerHeight);

            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            toolbarShowAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, -toolBarContainerHeight, 0).setDuration(duration);
            toolbarHideAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, 0, -toolBarContainerHeight).setDuration(duration);

            return true;
        });

        melribexApi = new MelribexApi(activity);
        adapter = new MelribexDetailViewAdapterV2(activity);
        layoutManager = new MelribexLinearLayoutManager(activity);
        ((MelribexLinearLayoutManager)layoutManager).feedScrollCheckEnabled = true;
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        // The submit button is enabled only for non-empty text, and its text colour is switched to
        // match. Repeated strings are skipped, and the subscription ends with the fragment
        // lifecycle.
        RxTextView.textChangeEvents(commentText).map(changeEvent -> changeEvent.text()).map(String::valueOf)
                .lift(OperatorDistinctUntilChanged.<String>instance()).compose(RxLifecycle.<String>bindFragment(lifecycleSubject)).subscribe(OnlyNextObserver.create(s -> {
                commentSubmit.setEnabled(!Strings.isEmpty(s));
                if (!Strings.isEmpty(s)) {
                    commentSubmit.setTextColor(Color.parseColor("#F62540"));
                } else {
                    commentSubmit.setTextColor(Color.parseColor("#D1D1D1"));
                }
        }));

        // Each scroll step feeds the swipe detector, then onScrollChanged recomputes the comment
        // bar, the toolbar and the header.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                     @Override
                                     public final void onScrolled(RecyclerView view, int dx, int dy) {
                                         swipeDownDetector.onScrolled(dy);
                                         onScrollChanged();
                                     }

                                     @Override
                                     public final void onScrollStateChanged(RecyclerView view, int newState) {
                                         swipeDownDetector.onScrollStateChanged(newState);
                                     }
                                 }
        );

        // Seeds the relay with false before the pre-draw callback reads it, so the bar starts
        // hidden.
        commentFocusRelay.call(false);
        // Same pattern as the toolbar, but from below. The bar is pushed down by its own height,
        // and the adapter gets that height as bottom padding so the last rows can scroll clear of
        // the bar. If focus was requested before the first layout, the show animation starts here.
        ViewUtil.onPreDraw(commentContainer, () -> {
            int commentContainerHeight = commentContainer.getHeight();

            ViewCompat.setTranslationY(commentContainer, commentContainerHeight);

            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            commentShowAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, commentContainerHeight, 0).setDuration(duration);
            commentHideAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, 0, commentContainerHeight).setDuration(duration);
            adapter.bottomPadding = commentContainerHeight;
            if (Boolean.TRUE.equals(commentFocusRelay.getValue())) {
                commentShowAnimator.start();
            }
            return true;
        });

        // A change of focus cancels the opposite animation if it is running, then starts its own.
        // The null checks skip events that arrive before the pre-draw callback has created the
        // animators.
        commentFocusRelay.lift(OperatorDistinctUntilChanged.<Boolean>instance()).compose(RxLifecycle.<Boolean>bindFragment(lifecycleSubject)).subscribe(OnlyNextObserver.create(focus -> {
            if (focus && commentShowAnimator != null) {
                if (commentHideAnimator.isRunning()) {
                    commentHideAnimator.cancel();
                }
                commentShowAnimator.start();
            } else if (!focus && commentHideAnimator != null) {
                if (commentShowAnimator.isRunning()) {
                    commentShowAnimator.cancel();
                }
                commentHideAnimator.start();
            }

        }));

        // The position is mapped to a boolean first, so the toolbar animates only when crossing
        // between position 0 and later ones. For example, 0 to 3 shows it, 3 to 5 does nothing,
        // and 5 to 0 hides it.
        scrollPositionRelay.map(position -> position > 0).lift(OperatorDistinctUntilChanged.<Boolean>instance()).asObservable().compose(RxLifecycle.<Boolean>bindFragment(lifecycleSubject)).subscribe(OnlyNextObserver.create(show -> {
            if (show && toolbarShowAnimator != null) {
                if (toolbarHideAnimator.isRunning()) {
                    toolbarHideAnimator.cancel();
                }
                toolbarShowAnimator.start();
            } else if (!show && toolbarHideAnimator != null) {
                if (toolbarShowAnimator.isRunning()) {
                    toolbarShowAnimator.cancel();
                }
                toolbarHideAnimator.start();
            }
        }));
        return rootView;
    }

    /**
     * Recomputes all scroll-driven state from the list as it is now. It is called from the scroll
     * listener and at the end of onResume.
     */
    public final void onScrollChanged() {
        if (list != null) {
            // check if we scroll to the top.
            boolean topOfList = list.computeVerticalScrollOffset() <= commentContainer.getHeight();
            // The list counts as at the top while its scroll offset is no more than the comment
            // bar's height; for example, an offset of 40 with a 48 px bar. At the top the bar is
            // hidden unless the melribex is still loading. When commenting is disabled, the bar is
            // hidden wherever the list is.
            boolean showCommentsFromTopScroll = (topOfList && !isMelribexLoading) || Flipagrams.isCommentingDisabled(melribex);
            commentFocusRelay.call(!showCommentsFromTopScroll);
        }

        // With no children there is no first visible position to report, so the toolbar state is
        // left as it is.
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            int position = layoutManager.findFirstVisibleItemPosition();
            scrollPositionRelay.call(position);
        }
        if (list != null) {
            // The raw scroll offset drives the adapter's header translation.
            adapter.updateHeaderTranslation(list.computeVerticalScrollOffset());
        }
    }

    @Override
    public final Optional<String> getLocation() {
        return Optional.of(MelribexDetailActivityV2.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The metrics provider is applied only while the fragment is actually visible to the user.
        if (getUserVisibleHint() && isVisible()) {
            MetricsGlobals.applyProvider(this);
        }

        adapter.setMelribex(melribex);

        // Each load-more event carries the previous page, and its getLast value is the cursor for
        // the next request; with no page, the cursor is null. flatMap lets requests overlap, and
        // each result is appended on the main thread.
        adapter.loadMoreRelay
                .map(page -> page != null ? page.getLast() : null)
                .compose(RxLifecycle.<String>bindFragment(lifecycleSubject))
                .flatMap(nextCursor ->
                        melribexApi.getComments(melribexId, nextCursor)
                                .compose(adapter.withLoadingState(false)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::appendCommentPage);

        // Rich text taps are split by type. HASHTAG opens the hashtag screen, and the next
        // subscription opens a profile for MENTION; any other type is dropped by both filters.
        adapter.richTextClickRelay
                .compose(RxLifecycle.<RichTextItem>bindFragment(lifecycleSubject))
                .filter(richText -> richText.getTextType().equals("HASHTAG"))
                .map(RichTextItem::getToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hashtag -> HashtagActivity.start(getActivity(), hashtag));

        adapter.richTextClickRelay
                .compose(RxLifecycle.<RichTextItem>bindFragment(lifecycleSubject))
                .filter(richText -> richText.getTextType().equals("MENTION"))
                .map(RichTextItem::getToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(username -> ProfileActivity.startByUsername(getActivity(), username));

        adapter.commentDeleteRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    // Ignored until both the comment and the melribex are present. Signed-out
                    // users get a toast and no dialog.
                    if (comment != null && melribex != null) {
                        boolean signedIn = AuthApi.isLoggedIn();
                        if (!signedIn) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                            return;
                        }

                        // The delete request runs only when the positive button is pressed. On
                        // success the same comment object is removed from the adapter; errors are
                        // logged to Crashlytics.
                        Dialogs.createConfirmDialog(
                                (RxBaseActivity) getActivity(),
                                R.string.fg_string_comment_delete_confirmation,
                                R.string.fg_string_delete,
                                R.string.fg_string_cancel,
                                (di, item) -> melribexApi.deleteComment(melribex.getId(), comment.getId())
                                        .compose(RxLifecycle.<Void>bindFragment(lifecycleSubject))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(resp -> comment)
                                        .subscribe(adapter::removeComment, Crashlytics::logException),
                                (di, item) -> di.cancel())
                                .setCancelable(true);
                    }
                });

        adapter.commentReportRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    // Same guards as delete. A successful report shows a message dialog with the
                    // reported text, and a failure is logged and shows the error message instead.
                    if (comment != null && melribex != null) {
                        boolean signedIn = AuthApi.isLoggedIn();
                        if (!signedIn) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                            return;
                        }

                        Dialogs.createConfirmDialog(
                            (RxBaseActivity) getActivity(),
                            R.string.fg_string_report_comment_confirmation,
                            R.string.fg_string_report,
                            R.string.fg_string_cancel,
                            (di, item) -> melribexApi.reportComment(melribex.getId(), comment.getId())
                                    .compose(RxLifecycle.<Void>bindFragment(lifecycleSubject))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .map(resp -> R.string.fg_string_report_comment_reported)
                                    .subscribe(
                                        resid -> Dialogs.createMessageDialogByResId((RxBaseActivity) getActivity(), resid),
                                        err -> {
                                            Crashlytics.logException(err);
                                            Dialogs.createMessageDialogByResId((RxBaseActivity) getActivity(), R.string.fg_string_report_comment_error);
                                        }),
                            (di, item) -> di.cancel())
                            .setCancelable(true);
                    }
                });

        adapter.replyClickRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(username -> {
                    // Prefills "@name " and puts the cursor after the trailing space. For the name
                    // "xyz", the text is "@xyz " and the selection is 5, which is the length 3
                    // plus 2.
                    commentText.setText("@" + username + " ");
                    commentText.setSelection(username.length() + 2);
                    KeyboardUtil.showKeyboard(commentText);
                    commentText.requestFocus();
                });

        adapter.commentButtonRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(request -> {
                    // The request also drives the comment bar, but only true opens the keyboard
                    // and focuses the field.
                    commentFocusRelay.call(request);
                    if (request) {
                        {
                            KeyboardUtil.showKeyboard(commentText);
                            commentText.requestFocus();
                        }
                    }
                });

        adapter.loginRequiredRelay
            .compose(RxLifecycle.bindFragment(lifecycleSubject))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(from -> {
                // Each pair carries the action name first and its target second. Only "Follow" and
                // "Like" set a pending action; any other name keeps the previous one.
                pendingActionTarget = from.second;
                if ("Follow".equals(from.first)) {
                    pendingLoginAction = LoginAction.FOLLOW;
                } else if ("Like".equals(from.first)) {
                    pendingLoginAction = LoginAction.LIKE;
                }
                showLoginDialog(from.first);
            });

        // Taps are throttled to one per second. Signed-out users get the login dialog instead of a
        // post. Empty text and text containing a URL are then dropped before posting.
        RxView.clicks(commentSubmit)
            .compose(RxLifecycle.<Void>bindFragment(lifecycleSubject))
            .throttleFirst(1, TimeUnit.SECONDS)

            // Require login before sending
            .filter(unused -> {
                if (!AuthApi.isLoggedIn()) {
                    // Clears any pending action, so a login started from commenting replays
                    // nothing.
                    pendingLoginAction = LoginAction.NONE;
                    showLoginDialog("Comment");
                    return false;
                }
                return true;
            })
            .map(y -> commentText.getText().toString())
            .filter(submit -> !Strings.isEmpty(submit))

            // Reject comments containing a URL
            .filter(submit -> {
                // Each word, split on whitespace, is tested on its own against the web URL
                // pattern, so a link anywhere in the text blocks the whole comment.
                for (String word: submit.split("\\s")) {
                    if (Patterns.WEB_URL.matcher(word).matches()) {
                        Toasts toasts = Toasts.forResource(R.string.fg_string_sorry_url_comment);
                        toasts.duration = Toast.LENGTH_LONG;
                        toasts.show();
                        return false;
                    }
                }
                return true;
            })

            .doOnNext(submit -> commentText.setEnabled(false))
            .flatMap(submit -> melribexApi.postComment(melribexId, submit, commentReplyId)
                   .observeOn(AndroidSchedulers.mainThread())
                   .compose(RxViews.<MelribexComment>lifecycleTransformer(() -> {
                       // The field is disabled while the post is in flight, and this callback
                       // given to RxViews.lifecycleTransformer turns it back on.
                       commentText.setEnabled(true);
                   }))
                   .compose(this.<MelribexComment>bindToLifecycle()))
            .doOnNext(res -> commentText.setText(""))
            .doOnNext(adapter::addComment)
            .subscribe(unused -> commentText.requestFocus());

        // Resets the bar to hidden, then onScrollChanged sets the real state from the current
        // scroll offset and first visible position.
        commentFocusRelay.call(false);
        onScrollChanged();
    }

    enum LoginAction {
        FOLLOW, LIKE, NONE
    }

    @Override
    public void onPause() {
        super.onPause();
        coverImage.detach();
        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the id is kept in the saved state, not the melribex itself.
        state.putString(ActivityConstants.EXTRA_MELRIBEX_ID, melribexId);
    }

    @Override
    public final void onVolumeViewAttached(VolumeAdjustView view) {
        this.volumeAdjustView = view;
    }

    /**
     * Records that the prompt was seen, with the action name, then shows the login dialog and
     * listens on its authRelay until the dialog is destroyed. Each emission runs the pending
     * action, resets it to NONE and hides the activity's loading dialog.
     */
    final void showLoginDialog(String action) {
        new RegistrationPromptSeenEvent().setRegistrationPrompt(action).send();

        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(LoginLocationType.DETAIL);
        loginDialogFragment.show(((RxBaseActivity) getActivity()).getSupportFragmentManager(), "FG/FlipagramDetailFragmentV2");
        loginDialogFragment.authRelay
                .compose(loginDialogFragment.<UserApi.AuthResponse>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    switch (pendingLoginAction) {
                        case LIKE:
                            // The like is replayed only if the melribex is not already liked. The
                            // returned melribex replaces the field and is pushed to the adapter.
                            // FOLLOW and NONE do nothing here.
                            Observable.just(melribex).filter(melribex1 -> !melribex1.isLiked()).flatMap(melribex1 -> melribexApi.likeMelribex(melribex1, pendingActionTarget)).observeOn(AndroidSchedulers.mainThread()).compose(this.<Melribex>bindToLifecycle()).subscribe(melribex -> {
                                this.melribex = melribex;
                                adapter.setMelribex(melribex);
                            });
                            break;
                        default:
                            break;
                    }
                    pendingLoginAction = LoginAction.NONE;

                    ((RxBaseActivity) getActivity()).hideLoadingDialog();
                });
    }
}
