package com.dalviza.melribex.activity.comment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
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
     * These keys are read both from the launching intent and from saved state, which
     * onSaveInstanceState writes with the same keys. Changing a key string stops earlier saved
     * state from being read back.
     */
    public static final String EXTRA_MELRIBEX_ID = ActivityConstants.extraKey("MELRIBEX_ID");
    public static final String EXTRA_MELRIBEX = ActivityConstants.extraKey("FLIPAGGRAM");
    public static final String EXTRA_COMMENTS = ActivityConstants.extraKey("COMMENTS");
    public static final String EXTRA_CURSOR = ActivityConstants.extraKey("CURSOR");
    public static final String EXTRA_MELRIBEX_RECOMMENDATION_REQUEST_ID =
            ActivityConstants.extraKey("MELRIBEX_RECOMMENDATION_REQUEST_ID");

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
        setupActionBar(false, true);

        final Bundle extras = Bundles.fromIntentOrState(this, savedInstanceState);
        final Melribex melribex = extras.getParcelable(EXTRA_MELRIBEX);
        final String melribexId = Optional
                .b(melribex)
                .a(f -> f.getId())
                .c(extras.getString(EXTRA_MELRIBEX_ID));
        final String recommendationRequestId = Optional
                .b(melribex)
                .a(f -> f.getRecommendationRequestId())
                .c(extras.getString(EXTRA_MELRIBEX_RECOMMENDATION_REQUEST_ID));
        final ArrayList<MelribexComment> comments = extras.getParcelableArrayList(EXTRA_COMMENTS);
        final ApiCursor cursor = extras.getParcelable(EXTRA_CURSOR);

        // Every API call below needs this id, so the activity refuses to start without it, whether
        // it came from the melribex or from the plain id extra.
        if (melribexId == null) {
            throw new IllegalArgumentException("must specify one of melribex or melribex id");
        }

        this.messageEditText = findView(R.id.messageEditText);
        this.commentList = findView(R.id.commentList);
        this.sendButton = findView(R.id.sendButton);
        this.swipeContainer = findView(R.id.swipeContainer);

        KeyboardUtil.showKeyboard(this.messageEditText);

        this.melribexApi = new MelribexApi(MelribexCommentsActivity.this);
        this.commentAdapter = new MelribexCommentAdapter(MelribexCommentsActivity.this);
        this.commentAdapter.setMelribex(melribex);
        this.commentAdapter.cursor = cursor;
        this.commentAdapter.notifyDataSetChanged();
        // From here on the comment list is never null. Posting, deleting and saving state all use
        // it directly.
        this.commentAdapter.comments = comments != null ? comments : new ArrayList<>();
        this.commentAdapter.notifyDataSetChanged();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(MelribexCommentsActivity.this);
        layoutManager.a(LinearLayoutManager.VERTICAL);
        layoutManager.b(true);
        layoutManager.a(true);

        this.commentList.setItemAnimator(null);
        this.commentList.setLayoutManager(layoutManager);
        this.commentList.setAdapter(this.commentAdapter);

        UserListAdapter.attachToEditText(MelribexCommentsActivity.this, this.messageEditText);

        final Observable<MelribexComment> postCompleteObservable = RxView.a(sendButton)
                .a(RxLifecycle.a(lifecycleSubject))
                .c(1l, TimeUnit.SECONDS)
                .f(click -> {
                    return MelribexCommentsActivity.this.messageEditText.getText().toString();
                })
                .d(text -> {
                    // Empty text is dropped before any request, so a click with no text never
                    // reaches the API.
                    return Strings.isNotEmpty(text);
                })
                .b(text -> {
                    // The field stays disabled while the post is in flight. It is re-enabled when
                    // the request terminates, on success or on error, so a failed post does not
                    // leave it locked.
                    MelribexCommentsActivity.this.messageEditText.setEnabled(false);
                })
                .e(text -> {
                    final Observable<MelribexComment> o = melribexApi
                            .postComment(melribexId, text, recommendationRequestId)
                            .a(AndroidSchedulers.a())
                            .a(RxViews.doOnTerminate(() -> MelribexCommentsActivity.this.messageEditText.setEnabled(true)))
                            .a(MelribexCommentsActivity.this.apiTransformer());
                    return o;
                })
                .b(comment -> MelribexCommentsActivity.this.messageEditText.setText(""))
                .b(comment -> MelribexCommentsActivity.this.commentList.scrollToPosition(0))
                .b(comment -> MelribexCommentsActivity.this.messageEditText.requestFocus());

        postCompleteObservable
                .c(postedComment -> {
                    // The new comment goes in at index 0, matching the scroll to position 0 after
                    // a post. Every existing position shifts, which is why the whole data set is
                    // notified.
                    MelribexCommentsActivity.this.commentAdapter.comments.add(0, postedComment);
                    MelribexCommentsActivity.this.commentAdapter.notifyDataSetChanged();
                });

        RxTextView.c(this.messageEditText)
                .a(RxLifecycle.a(lifecycleSubject))
                .f(e -> e.a())
                .c(text -> {
                    // Any non-empty text enables sending, including whitespace only.
                    MelribexCommentsActivity.this.sendButton.setEnabled(text.length() > 0);
                });

        Observable<Page<MelribexComment>> loadMoreObservable = this.commentAdapter.loadMoreRelay
                .f(apiCursor -> {
                    // A missing cursor yields a null token, the same token the refresh path passes
                    // for the first page.
                    if (apiCursor != null) {
                        return apiCursor.getLast();
                    } else {
                        return null;
                    }
                })
                .a(RxLifecycle.a(lifecycleSubject))
                .e(cursorToken -> {
                    return melribexApi
                            .getComments(melribexId, cursorToken)
                            .a(MelribexCommentsActivity.this.apiTransformer());
                })
                .a(AndroidSchedulers.a());

        loadMoreObservable.c(nextPage -> {
            MelribexCommentsActivity.this.commentAdapter.appendComments(nextPage);
        });

        this.commentAdapter.richTextClickRelay
                .a(RxLifecycle.a(lifecycleSubject))
                .d(t -> t.getTextType().equals("HASHTAG"))
                .f(t -> t.getToken())
                .a(AndroidSchedulers.a())
                .c(token -> {
                    HashtagActivity.start(
                            MelribexCommentsActivity.this,
                            token
                    );
                });

        this.commentAdapter.richTextClickRelay
                .a(RxLifecycle.a(lifecycleSubject))
                .d(t -> t.getTextType().equals("MENTION"))
                .f(t -> t.getToken())
                .a(AndroidSchedulers.a())
                .c(userId -> {
                    ProfileActivity.startForUser(MelribexCommentsActivity.this, userId);
                });

        this.commentAdapter.deleteRelay
                .a(RxLifecycle.a(lifecycleSubject))
                .a(AndroidSchedulers.a())
                .c(c -> {
                    final MelribexComment comment = c;
                    final Melribex currentMelribex = MelribexCommentsActivity.this.commentAdapter.melribex;
                    // The adapter's melribex stays null until one was passed in or the load below
                    // finishes. Until then, delete taps are ignored.
                    if (comment == null || currentMelribex == null) {
                        return;
                    }

                    // Logged-out users get a short toast and no confirmation dialog.
                    if (!MelribexApplication.getInstance().sessionManager.getSession().loggedIn) {
                        final Toasts toasts = Toasts.make(R.string.fg_string_report_comment_error);
                        toasts.duration = 1;
                        toasts.show();
                        return;
                    }

                    Dialogs.confirm(MelribexCommentsActivity.this, R.string.fg_string_comment_delete_confirmation,
                            R.string.fg_string_delete, R.string.fg_string_cancel, (dialog, which) -> {
                                final Observable o = MelribexCommentsActivity.this.melribexApi
                                        .deleteComment(currentMelribex.getId(), comment.getId())
                                        .a(RxLifecycle.a(lifecycleSubject))
                                        .a(MelribexCommentsActivity.this.apiTransformer())
                                        .a(AndroidSchedulers.a())
                                        .f(response -> {
                                            return comment;
                                        });

                                o.c(c_ -> {
                                    final MelribexComment comment_ = (MelribexComment) c_;
                                    // The index is taken before removal because notifyItemRemoved
                                    // needs the old position. If a refresh already replaced the
                                    // list, the comment is not found and nothing changes.
                                    final int index = MelribexCommentsActivity.this.commentAdapter.comments.indexOf(comment_);
                                    if (index >= 0) {
                                        // remove(Object) drops the first equal element, which is
                                        // the one indexOf found.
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

        this.commentAdapter.reportRelay
                .a(RxLifecycle.a(lifecycleSubject))
                .a(AndroidSchedulers.a())
                .c(c -> {
                    final MelribexComment comment = c;
                    final Melribex currentMelribex = MelribexCommentsActivity.this.commentAdapter.melribex;
                    // As with delete, reporting needs both the comment and a loaded melribex.
                    if (comment == null || currentMelribex == null) {
                        return;
                    }

                    if (!MelribexApplication.getInstance().sessionManager.getSession().loggedIn) {
                        final Toasts toasts = Toasts.make(R.string.fg_string_report_comment_error);
                        toasts.duration = 1;
                        toasts.show();
                        return;
                    }

                    Dialogs.confirm(MelribexCommentsActivity.this, R.string.fg_string_report_comment_confirmation,
                            R.string.fg_string_report, R.string.fg_string_cancel, (dialog, which) -> {
                                // Report errors are handled here, not by apiTransformer. They are
                                // logged to Crashlytics and shown as an alert.
                                MelribexCommentsActivity.this.melribexApi
                                        .reportComment(currentMelribex.getId(), comment.getId())
                                        .a(RxLifecycle.a(lifecycleSubject))
                                        .a(AndroidSchedulers.a())
                                        .f(response_ -> {
                                            return R.string.fg_string_report_comment_reported;
                                        })
                                        .a(messageId -> {
                                                    Dialogs.alert(MelribexCommentsActivity.this, messageId);
                                                }, err -> {
                                                    Crashlytics.logException(err);
                                                    Dialogs.alert(MelribexCommentsActivity.this, R.string.fg_string_report_comment_error);
                                                }
                                        );
                            }, (dialog, which) -> {
                                dialog.cancel();
                            }).setCancelable(true);

                });

        // This subscription uses bindUntilEvent(DESTROY) rather than the lifecycle subject used by
        // the others.
        this.commentAdapter.textRelay
                .a(bindUntilEvent(ActivityEvent.DESTROY))
                .a(AndroidSchedulers.a())
                .c(text -> {
                    // This prefills a mention and puts the cursor after the trailing space. For
                    // "ann" the text becomes "@ann " of length 5, and the selection is 2 + 3 = 5.
                    MelribexCommentsActivity.this.messageEditText.setText("@" + text + " ");
                    MelribexCommentsActivity.this.messageEditText.setSelection(2 + text.length());
                    KeyboardUtil.showKeyboard(MelribexCommentsActivity.this.messageEditText);
                    MelribexCommentsActivity.this.messageEditText.requestFocus();
                });

        // Reloads the melribex and its comments once on start and again on every pull-to-refresh.
        final Observable<Melribex> melribexIfNeeded = Observable.b(
                Observable.b((Object) null),
                RxSwipeRefreshLayout.refreshes(this.swipeContainer)
        )
                .a(RxLifecycle.a(lifecycleSubject))
                .a(AndroidSchedulers.a())
                .a(RxSwipeRefreshLayout.showRefreshing(this.swipeContainer))
                .e(anything -> {
                    final Observable<Melribex> o = melribexApi
                            .getMelribex(melribexId)
                            .a(AndroidSchedulers.a())
                            .a(any -> {
                                // Refreshing is hidden once the melribex request emits. It is
                                // hidden again after the comments load.
                                RxSwipeRefreshLayout.hideRefreshing(this.swipeContainer);
                            })
                            .a(MelribexCommentsActivity.this.apiTransformer());
                    return o;
                })
                .a(AndroidSchedulers.a());

        melribexIfNeeded
                .b(loadedMelribex -> {
                    // Delete and report read the melribex from the adapter, so they only work
                    // once it is set here or passed in the extras.
                    MelribexCommentsActivity.this.commentAdapter.setMelribex(loadedMelribex);
                })
                .e(anything -> {
                    final Observable<Page<MelribexComment>> o = melribexApi
                            .getComments(melribexId, null)
                            .a(AndroidSchedulers.a())
                            .a(any -> {
                                RxSwipeRefreshLayout.hideRefreshing(this.swipeContainer);
                            })
                            .a(MelribexCommentsActivity.this.apiTransformer());
                    return o;
                })
                .a(AndroidSchedulers.a())
                .a(RxSwipeRefreshLayout.hideRefreshing(this.swipeContainer))
                .c(page -> {
                    // A new list replaces the old one before the page is appended, so a refresh
                    // never duplicates comments already shown.
                    MelribexCommentsActivity.this.commentAdapter.comments = new ArrayList<>();
                    MelribexCommentsActivity.this.commentAdapter.appendComments(page);
                });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.commentAdapter != null) {
            // If the melribex never loaded, the id from the intent is saved instead, so a restore
            // still passes the id check. The melribex entry is then null.
            outState.putString(EXTRA_MELRIBEX_ID, this.commentAdapter.melribex != null ? this.commentAdapter.melribex.getId() : getIntent().getStringExtra(EXTRA_MELRIBEX_ID));
            outState.putParcelable(EXTRA_MELRIBEX, this.commentAdapter.melribex);
            outState.putParcelable(EXTRA_CURSOR, this.commentAdapter.cursor);
            // The bundle gets its own copy of the current list.
            outState.putParcelableArrayList(EXTRA_COMMENTS, new ArrayList<>(this.commentAdapter.comments));
        }
    }
}
