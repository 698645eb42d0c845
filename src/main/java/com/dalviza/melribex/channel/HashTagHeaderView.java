/*
 * A header for a hashtag screen that shows the tag's description as a title, an optional creator
 * row with avatar and name, and two tabs (popular and recent) that act as an exclusive toggle.
 * Every constructor requires an RxBaseActivity context, inflates the layout, binds the fields and
 * wires the title and avatar click streams, which end when the activity is destroyed. setHashTag
 * stores the tag those streams read and fills the title and creator row. setListener stores the
 * tab callbacks and routes tab clicks to selectPopular or selectRecent, which change the checked
 * states and notify only when the selection actually changes.
 */
package com.dalviza.melribex.channel;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.melribex.HashTags;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class HashTagHeaderView extends LinearLayout {

    @Bind(R.id.title)
    TextView titleTextView;

    @Bind(R.id.tab_popular)
    RelativeLayout            popularLayout;
    @Bind(R.id.tab_recent)
    RelativeLayout            recentLayout;
    @Bind(R.id.tab_popular_text)
    CheckedTextView           popularTextView;
    @Bind(R.id.tab_recent_text)
    CheckedTextView           recentTextView;

    @Bind(R.id.creator_container)
    View                      creatorContainer;
    @Bind(R.id.avatar)
    UserAvatarView            avatar;
    @Bind(R.id.creator_name)
    TextView                  creatorName;

    /**
     * Called with this view as the argument when a tab becomes selected; while null, the selection
     * changes without notifying anyone.
     */
    OnClickListener   popularListener;
    OnClickListener   recentListener;

    /**
     * The hosting activity, used for lifecycle binding, as the dialog context and to start the
     * profile screen.
     */
    RxBaseActivity    activity;
    /**
     * Last non-null tag given to setHashTag; the click streams read it at click time, so they
     * always use the latest tag.
     */
    HashTag hashTag;

    public HashTagHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public HashTagHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HashTagHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Shared by all three constructors; a context that is not an RxBaseActivity throws before
     * anything is inflated.
     */
    private void initViews(Context context) {
        if (!RxBaseActivity.class.isInstance(context)) {
            throw new IllegalArgumentException("This class must be used in RxBaseActivity");
        }
        this.activity = (RxBaseActivity) context;
        // The layout must be inflated into this view before ButterKnife.bind, or the required ids
        // would not be found.
        inflate(context, R.layout.view_hashtag_title, this);
        ButterKnife.bind(this);

        // Show the full description in a dialog when the title is ellipsized
        RxView.clicks(this.titleTextView)
              .map(ev -> this.titleTextView)
              .filter(textView -> !Strings.isEmpty(textView.getText().toString()))
              .filter(textView -> {
                  // A nonzero ellipsis count on the last allowed line means the text was cut; with
                  // maxLines 2 this checks line index 1.
                  return textView.getLayout().getEllipsisCount(textView.getMaxLines() - 1) > 0;
              })
              .throttleFirst(1l, TimeUnit.SECONDS)
              .map(textView -> Optional.ofNullable(this.hashTag)
                                     .map(v -> v.getDescription())
                                     .map(d -> d.getText())
                                     .orElse(null))
              .filter(Lambdas::isNotEmpty)
              .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(title -> {
                  // Reached only for the first qualifying click per second and when the stored tag
                  // has a non-empty description text; the dismiss button has no handler, so it
                  // only closes the dialog.
                  AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                  builder.setMessage(title);
                  builder.setPositiveButton(R.string.fg_string_dismiss, null);
                  builder.show();
              });

        // Avatar clicks open the creator's profile only when HashTags.hasCreator accepts the
        // current tag, at most once per second, until the activity is destroyed.
        RxView.clicks(this.avatar)
                .map(ev -> this.hashTag)
                .filter(hashTag -> HashTags.hasCreator(hashTag))
                .map(hashTag -> hashTag.getCreatedByUser())
                .throttleFirst(1l, TimeUnit.SECONDS)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> ProfileActivity.start(this.activity, user));
    }

    /**
     * A null tag changes neither the stored tag nor the title; only the creator row is affected
     * below.
     */
    public void setHashTag(HashTag hashTag) {
        Optional.ofNullable(hashTag)
                .ifPresent(v -> this.hashTag = v);
        Optional.ofNullable(hashTag)
                .map(v -> v != null ? v.getDescription() : null)
                .ifPresent(v -> this.titleTextView.setText(v.getText()));

        // Hidden first so a null tag or one without a creator leaves the row hidden; it is shown
        // again only when getCreatedByUser returns a user.
        this.creatorContainer.setVisibility(GONE);
        Optional.ofNullable(hashTag)
                .map(v -> v.getCreatedByUser())
                .ifPresent(user -> {
                    this.creatorContainer.setVisibility(VISIBLE);
                    this.creatorName.setText(Users.getDisplayName(user));
                    this.avatar.setUser(user);
                });
    }

    public void setListener(OnClickListener popularListener, OnClickListener recentListener) {
        this.popularListener = popularListener;
        this.recentListener = recentListener;

        // Tab clicks go through the select methods, so tapping the already selected tab does
        // nothing.
        RxView.clicks(this.popularLayout).subscribe(ev -> selectPopular());
        RxView.clicks(this.recentLayout).subscribe(ev -> selectRecent());
    }

    /**
     * Acts only when popular is not yet checked: it checks popular, unchecks recent, then
     * notifies. If both tabs start unchecked, the first call notifies and a second call does not.
     */
    public final void selectPopular() {
        if (!this.popularTextView.isChecked()) {
            this.popularTextView.setChecked(true);
            this.recentTextView.setChecked(false);
            Optional.ofNullable(this.popularListener).ifPresent(l -> l.onClick(this));
        }
    }

    /**
     * Mirror of selectPopular: the recent tab becomes the single checked tab, and recentListener
     * is called only on that change.
     */
    public final void selectRecent() {
        if (!this.recentTextView.isChecked()) {
            this.recentTextView.setChecked(true);
            this.popularTextView.setChecked(false);
            Optional.ofNullable(this.recentListener).ifPresent(l -> l.onClick(this));
        }
    }
}
