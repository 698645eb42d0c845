/*
 * Builds a comment thread from intent extras or saved state, then runs it through Rx streams set
 * up in onCreate. View events (send clicks, text changes, pull-to-refresh) and the adapter's
 * relays (load more, rich-text clicks, delete, report, reply text) each feed a chain that calls
 * MelribexApi and writes results back into the adapter. The adapter holds the shared state: its
 * comments list, cursor and melribex. The delete and report handlers read the adapter's melribex.
 * onSaveInstanceState copies the adapter's melribex, cursor and comments under the same keys that
 * onCreate reads, so a recreated activity starts from the saved thread.
 */
package com.dalviza.melribex.activity.comment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.user.UserListAdapter;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.RichEditText;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Screen that lists a melribex's comments and lets the user post, delete and report comments. It
 * also opens hashtags and mentioned profiles from comment text. All subscriptions are set up once
 * in onCreate.
 */
public class MelribexCommentsActivity extends RxBaseActivity {

    /**
     * These keys serve both the launch intent and the saved-instance bundle. onSaveInstanceState
     * writes back the id, melribex, comments and cursor keys, but not the recommendation request
     * id, so after a restore that id comes only from the saved melribex.
     */
    public static final String EXTRA_MELRIBEX_ID = ActivityConstants.extraName("MELRIBEX_ID");
    public static final String EXTRA_MELRIBEX = ActivityConstants.extraName("FLIPAGGRAM");
    public static final String EXTRA_COMMENTS = ActivityConstants.extraName("COMMENTS");
    public static final String EXTRA_CURSOR = ActivityConstants.extraName("CURSOR");
    public static final String EXTRA_MELRIBEX_RECOMMENDATION_REQUEST_ID =
            ActivityConstants.extraName("MELRIBEX_RECOMMENDATION_REQUEST_ID");

    /**
     * Opens the comments of the melribex with this id.
     */
    public static void start(android.content.Context context, String melribexId) {
        // Only the id is passed, so the screen opens with no melribex, an empty list and no cursor
        // until the first load in onCreate fills them. Until then, delete and report taps are
        // ignored.
        Activities.startActivity(context, new android.content.Intent(context, MelribexCommentsActivity.class)
                .putExtra(EXTRA_MELRIBEX_ID, melribexId));
    }

    /**
     * All of these are assigned in onCreate and are null before it runs, which is why
     * onSaveInstanceState checks the adapter for null.
     */
    RichEditText messageEditText;
    RecyclerView commentList;
    View sendButton;
    SwipeRefreshLayout swipeContainer;
    MelribexApi melribexApi;
    MelribexCommentAdapter commentAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_melribex_comments);
        configureActionBar(false, true);

        final Bundle extras = Bundles.getActivityExtrasOrEmpty(this, savedInstanceState);
        final Melribex melribex = extras.getParcelable(EXTRA_MELRIBEX);
        // The id comes from the parcelled melribex when it is present and has a non-null id,
        // otherwise from the id extra. orElse evaluates extras.getString eagerly in both cases,
        // which is harmless because it is only a lookup.
        final String melribexId = Optional
                .ofNullable(melribex)
                .map(f -> f.getId())
                .orElse(extras.getString(EXTRA_MELRIBEX_ID));
        // This uses the same fallback as the id, but the result may stay null. It is passed
        // unchanged to every addComment call.
        final String recommendationRequestId = Optional
                .ofNullable(melribex)
                .map(f -> f.getRecommendationRequestId())
                .orElse(extras.getString(EXTRA_MELRIBEX_RECOMMENDATION_REQUEST_ID));
        // Both may be null. A null list is replaced below with an empty ArrayList, while a null
        // cursor is kept as is.
        final ArrayList<MelribexComment> comments = extras.getParcelableArrayList(EXTRA_COMMENTS);
        final ApiCursor cursor = extras.getParcelable(EXTRA_CURSOR);

        // Every API call below needs this id, so the activity refuses to start without it, whether
        // it came from the melribex or from the plain id extra.
        if (melribexId == null) {
            throw new IllegalArgumentException("must specify one of melribex or melribex id");
        }

        this.messageEditText = findTypedView(R.id.messageEditText);
        this.commentList = findTypedView(R.id.commentList);
        this.sendButton = findTypedView(R.id.sendButton);
        this.swipeContainer = findTypedView(R.id.swipeContainer);

        KeyboardUtil.showKeyboard(this.messageEditText);

        this.melribexApi = new MelribexApi(MelribexCommentsActivity.this);
        this.commentAdapter = new MelribexCommentAdapter(MelribexCommentsActivity.this);
        this.commentAdapter.setMelribex(melribex);
        this.commentAdapter.cursor = cursor;
        this.commentAdapter.notifyDataSetChanged();
        // The list must never be null, because the post, delete and refresh handlers call add,
        // indexOf and remove on it directly.
        this.commentAdapter.comments = comments != null ? comments : new ArrayList<>();
        this.commentAdapter.notifyDataSetChanged();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(MelribexCommentsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout with stack-from-end puts position 0 at the bottom, next to the input. As
        // a result, a comment inserted at index 0 appears at the bottom, and scrollToPosition(0)
        // brings it into view.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        // With no item animator, the notifyDataSetChanged and notifyItemRemoved calls below redraw
        // the list without animation.
        this.commentList.setItemAnimator(null);
        this.commentList.setLayoutManager(layoutManager);
        this.commentList.setAdapter(this.commentAdapter);

        UserListAdapter.createPopup(MelribexCommentsActivity.this, this.messageEditText);

        // In the send pipeline, clicks are throttled to the first one per second. Each click is
        // read as the current text, dropped if empty, and then the field is disabled while
        // addComment runs. Two taps 0.4 s apart therefore send once, and a tap on an empty field
        // sends nothing. RxViews receives a callback that re-enables the field.
        final Observable<MelribexComment> postCompleteObservable = RxView.clicks(sendButton)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .throttleFirst(1l, TimeUnit.SECONDS)
                .map(click -> {
                    return MelribexCommentsActivity.this.messageEditText.getText().toString();
                })
                .filter(text -> {
                    return Strings.isNotEmpty(text);
                })
                .doOnNext(text -> {
                    MelribexCommentsActivity.this.messageEditText.setEnabled(false);
                })
                .flatMap(text -> {
                    final Observable<MelribexComment> o = melribexApi
                            .addComment(melribexId, text, recommendationRequestId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxViews.<MelribexComment>lifecycleTransformer(() -> MelribexCommentsActivity.this.messageEditText.setEnabled(true)))
                            .compose(MelribexCommentsActivity.this.<MelribexComment>errorLoggingTransformer());
                    return o;
                })
                .doOnNext(comment -> MelribexCommentsActivity.this.messageEditText.setText(""))
                .doOnNext(comment -> MelribexCommentsActivity.this.commentList.scrollToPosition(0))
                .doOnNext(comment -> MelribexCommentsActivity.this.messageEditText.requestFocus());

        postCompleteObservable
                .subscribe(postedComment -> {
                    // The posted comment goes to index 0, the newest slot. A full data-set change
                    // follows rather than an insert notification.
                    MelribexCommentsActivity.this.commentAdapter.comments.add(0, postedComment);
                    MelribexCommentsActivity.this.commentAdapter.notifyDataSetChanged();
                });

        // The send button is enabled only while the field has text: typing "a" turns it on, and
        // clearing the field turns it off. The send pipeline still filters with
        // Strings.isNotEmpty, because a click can arrive before this stream updates the button.
        RxTextView.textChangeEvents(this.messageEditText)
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .map(e -> e.text())
                .subscribe(text -> {
                    MelribexCommentsActivity.this.sendButton.setEnabled(text.length() > 0);
                });

        // For load-more, each cursor the adapter pushes is reduced to its last token, or to null
        // when the cursor itself is null. That token is passed to getComments for the next page,
        // and the result is observed on the main thread before it reaches the adapter.
        Observable<Page<List<MelribexComment>>> loadMoreObservable = this.commentAdapter.loadMoreRelay
                .map(apiCursor -> {
                    if (apiCursor != null) {
                        return apiCursor.getLast();
                    } else {
                        return null;
                    }
                })
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .flatMap(cursorToken -> {
                    return melribexApi
                            .getComments(melribexId, cursorToken)
                            .compose(MelribexCommentsActivity.this.<Page<List<MelribexComment>>>errorLoggingTransformer());
                })
                .observeOn(AndroidSchedulers.mainThread());

        loadMoreObservable.subscribe(nextPage -> {
            // The whole page is handed to the adapter, which adds its comments to the current
            // list.
            MelribexCommentsActivity.this.commentAdapter.appendComments(nextPage);
        });

        // Two subscriptions share richTextClickRelay, and each keeps one text type. A click
        // therefore reaches only the matching handler, and text types other than HASHTAG and
        // MENTION are dropped. A hashtag's token goes unchanged to HashtagActivity.
        this.commentAdapter.richTextClickRelay
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .filter(t -> t.getTextType().equals("HASHTAG"))
                .map(t -> t.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    HashtagActivity.start(
                            MelribexCommentsActivity.this,
                            token
                    );
                });

        this.commentAdapter.richTextClickRelay
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .filter(t -> t.getTextType().equals("MENTION"))
                .map(t -> t.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(username -> {
                    // A mention's token is the username.
                    ProfileActivity.startByUsername(MelribexCommentsActivity.this, username);
                });

        // Deleting runs in three steps: the guard, a login check, then a confirm dialog. The API
        // call starts only from the dialog's positive button, and the negative button just cancels
        // the dialog.
        this.commentAdapter.deleteRelay
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    final MelribexComment comment = c;
                    final Melribex currentMelribex = MelribexCommentsActivity.this.commentAdapter.melribex;
                    // The adapter's melribex stays null until one was passed in or the load below
                    // finishes. Until then, delete taps are ignored.
                    if (comment == null || currentMelribex == null) {
                        return;
                    }

                    // A signed-out user gets a toast and no dialog, so no request is made.
                    if (!AuthApi.isLoggedIn()) {
                        final Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                        toasts.duration = 1;
                        toasts.show();
                        return;
                    }

                    Dialogs.createConfirmDialog(MelribexCommentsActivity.this, R.string.fg_string_comment_delete_confirmation,
                            R.string.fg_string_delete, R.string.fg_string_cancel, (dialog, which) -> {
                                // This is a raw Observable, and map swaps the API response for the
                                // tapped comment itself. The subscriber can then locate that exact
                                // object in the adapter's list.
                                final Observable o = MelribexCommentsActivity.this.melribexApi
                                        .deleteComment(currentMelribex.getId(), comment.getId())
                                        .compose(RxLifecycle.bindActivity(lifecycleSubject))
                                        .compose(MelribexCommentsActivity.this.errorLoggingTransformer())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(response -> {
                                            return comment;
                                        });

                                o.subscribe(c_ -> {
                                    final MelribexComment comment_ = (MelribexComment) c_;
                                    // The index is read before removal, so notifyItemRemoved
                                    // receives the old position. For example, with [a, b, c],
                                    // deleting b gives index 1, the list becomes [a, c] and item 1
                                    // is reported removed. If the comment is no longer in the
                                    // list, indexOf returns -1 and nothing changes.
                                    final int index = MelribexCommentsActivity.this.commentAdapter.comments.indexOf(comment_);
                                    if (index >= 0) {
                                        if (MelribexCommentsActivity.this.commentAdapter.comments.remove(comment_)) {
                                            MelribexCommentsActivity.this.commentAdapter.notifyItemRemoved(index);
                                            MelribexCommentsActivity.this.commentAdapter.updateCommentsLayout();
                                        }
                                    }
                                });
                            }, (dialog, which) -> {
                                dialog.cancel();
                            }).setCancelable(true);

                });

        // Reporting follows the same guard, login and confirm steps as delete.
        this.commentAdapter.reportRelay
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    final MelribexComment comment = c;
                    final Melribex currentMelribex = MelribexCommentsActivity.this.commentAdapter.melribex;
                    // As with delete, reporting needs both the comment and a loaded melribex.
                    if (comment == null || currentMelribex == null) {
                        return;
                    }

                    if (!AuthApi.isLoggedIn()) {
                        final Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                        toasts.duration = 1;
                        toasts.show();
                        return;
                    }

                    Dialogs.createConfirmDialog(MelribexCommentsActivity.this, R.string.fg_string_report_comment_confirmation,
                            R.string.fg_string_report, R.string.fg_string_cancel, (dialog, which) -> {
                                // Unlike delete, this call does not use errorLoggingTransformer
                                // and handles its own outcome. Success shows the "reported"
                                // message. A failure is logged to Crashlytics and shown as the
                                // report error message.
                                MelribexCommentsActivity.this.melribexApi
                                        .reportComment(currentMelribex.getId(), comment.getId())
                                        .compose(RxLifecycle.bindActivity(lifecycleSubject))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(response_ -> {
                                            return R.string.fg_string_report_comment_reported;
                                        })
                                        .subscribe(messageId -> {
                                                    Dialogs.createMessageDialogByResId(MelribexCommentsActivity.this, messageId);
                                                }, err -> {
                                                    Crashlytics.logException(err);
                                                    Dialogs.createMessageDialogByResId(MelribexCommentsActivity.this, R.string.fg_string_report_comment_error);
                                                }
                                        );
                            }, (dialog, which) -> {
                                dialog.cancel();
                            }).setCancelable(true);

                });

        // The adapter's reply text replaces whatever was typed with "@text ", and the cursor is
        // placed after the trailing space. For "abc", the field becomes "@abc " (five characters)
        // and the selection is 2 + 3 = 5. Unlike the other streams, this one is bound until
        // DESTROY.
        this.commentAdapter.textRelay
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    MelribexCommentsActivity.this.messageEditText.setText("@" + text + " ");
                    MelribexCommentsActivity.this.messageEditText.setSelection(2 + text.length());
                    KeyboardUtil.showKeyboard(MelribexCommentsActivity.this.messageEditText);
                    MelribexCommentsActivity.this.messageEditText.requestFocus();
                });

        // Reloads the melribex and its comments once on start and again on every pull-to-refresh.
        final Observable<Melribex> melribexIfNeeded = Observable.merge(
                Observable.just((Void) null),
                RxSwipeRefreshLayout.refreshes(this.swipeContainer)
        )
                .compose(RxLifecycle.bindActivity(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSwipeRefreshLayout.<Void>refreshingOnEmission(this.swipeContainer))
                .flatMap(anything -> {
                    final Observable<Melribex> o = melribexApi
                            .getMelribexById(melribexId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(any -> {
                                // Refreshing is hidden when the melribex request fails. On
                                // success it is hidden after the comments load.
                                this.swipeContainer.setRefreshing(false);
                            })
                            .compose(MelribexCommentsActivity.this.<Melribex>errorLoggingTransformer());
                    return o;
                })
                .observeOn(AndroidSchedulers.mainThread());

        melribexIfNeeded
                .doOnNext(loadedMelribex -> {
                    // Delete and report read the melribex from the adapter, so they only work
                    // once it is set here or passed in the extras.
                    MelribexCommentsActivity.this.commentAdapter.setMelribex(loadedMelribex);
                })
                .flatMap(anything -> {
                    // Every reload passes a null token, the same token load-more uses when the
                    // adapter's cursor is null, regardless of how far the user has paged.
                    final Observable<Page<List<MelribexComment>>> o = melribexApi
                            .getComments(melribexId, null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(any -> {
                                this.swipeContainer.setRefreshing(false);
                            })
                            .compose(MelribexCommentsActivity.this.<Page<List<MelribexComment>>>errorLoggingTransformer());
                    return o;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSwipeRefreshLayout.<Page<List<MelribexComment>>>refreshingWhileLoading(this.swipeContainer))
                .subscribe(page -> {
                    // The list is replaced with a new one before the page is appended. A refresh
                    // therefore discards everything shown before, including comments posted on
                    // this screen and pages loaded through load-more.
                    MelribexCommentsActivity.this.commentAdapter.comments = new ArrayList<>();
                    MelribexCommentsActivity.this.commentAdapter.appendComments(page);
                });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The guard skips saving when onCreate never reached the adapter setup, for example when
        // the missing-id check threw.
        if (this.commentAdapter != null) {
            // If the melribex never loaded, the id from the intent is saved instead, so a restore
            // still passes the id check. The melribex entry is then null.
            outState.putString(EXTRA_MELRIBEX_ID, this.commentAdapter.melribex != null ? this.commentAdapter.melribex.getId() : getIntent().getStringExtra(EXTRA_MELRIBEX_ID));
            outState.putParcelable(EXTRA_MELRIBEX, this.commentAdapter.melribex);
            // The cursor is saved as is and may be null. onCreate restores it into the adapter, so
            // load-more can continue from the saved position.
            outState.putParcelable(EXTRA_CURSOR, this.commentAdapter.cursor);
            // A new ArrayList copy is saved, so later changes to the adapter's list cannot alter
            // the saved state, and the value passed is always an ArrayList, as
            // putParcelableArrayList requires.
            outState.putParcelableArrayList(EXTRA_COMMENTS, new ArrayList<>(this.commentAdapter.comments));
        }
    }
}
