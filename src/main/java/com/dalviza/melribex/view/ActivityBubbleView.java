/*
 * Bubble that shows counts of likes, comments and follows, each label and icon pair shown only for
 * a count above zero, and that fades itself in and out with alpha animators. The three-argument
 * constructor inflates the layout, binds the views and builds the animators. Fading in can chain
 * into a bounce, and setFadeOutTimer schedules a fade-out five seconds later, tied to an
 * activity's lifecycle.
 */
package com.dalviza.melribex.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.ActivityCount;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.dalviza.melribex.widget.ViewUtil;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/* Bubble showing the counts of likes, comments and follows.
 */
public class ActivityBubbleView extends LinearLayout {

    @Bind(R.id.activity_bubble_likes)
    TextView likesText;

    @Bind(R.id.activity_bubble_comments)
    TextView commentsText;

    @Bind(R.id.activity_bubble_follows)
    TextView followsText;

    @Bind(R.id.activity_bubble_likes_image)
    ImageView likesImage;

    @Bind(R.id.activity_bubble_comments_image)
    ImageView commentsImage;

    @Bind(R.id.activity_bubble_follows_image)
    ImageView followsImage;

    private ActivityCount activityCount;
    private ObjectAnimator bounceAnimator;
    public ObjectAnimator fadeInAnimator;
    public ObjectAnimator fadeOutAnimator;

    public ActivityBubbleView(Context context) {
        this(context, null);
    }

    public ActivityBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_activity_bubble, this);
        ButterKnife.bind(this);

        // Both fades last the platform's medium animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Keyframes 0, -50, 0 lift the bubble 50 pixels and drop it back. A repeat count of 6
        // plays it seven times, 1.5 s each, about 10.5 s in all.
        bounceAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, -50f, 0f);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.setRepeatCount(6);
        bounceAnimator.setDuration(1500);

        fadeInAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(shortAnimTime);
        fadeInAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Setting alpha 0 before making the view visible lets a bubble hidden with GONE
                // fade in from transparent without a flash.
                setAlpha(0f);
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bounce starts only after the fade-in has ended, and only when
                // ABTest.isAnimateActivityBubble returns true.
                if (ABTest.isAnimateActivityBubble()) {
                    bounceAnimator.start();
                }
            }

        });

        fadeOutAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).setDuration(shortAnimTime);
        fadeOutAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Restoring alpha to 1 after hiding means a later plain visibility change shows
                // the bubble fully opaque.
                setVisibility(View.GONE);
                setAlpha(1f);
            }
        });
    }

    /**
     * Unlike the other constructors, this one neither inflates the layout nor binds views or
     * builds the animators.
     */
    @RequiresApi(21)
    public ActivityBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * activityCount must be non-null. Texts are set even for hidden pairs; for example likes 3,
     * comments 0, follows 0 shows only the likes pair, reading "3".
     */
    public void setActivityCounts(ActivityCount activityCount) {
        this.activityCount = activityCount;
        ViewUtil.setVisible(likesText, activityCount.getLikes() > 0);
        ViewUtil.setVisible(likesImage, activityCount.getLikes() > 0);
        ViewUtil.setVisible(commentsText, activityCount.getComments() > 0);
        ViewUtil.setVisible(commentsImage, activityCount.getComments() > 0);
        ViewUtil.setVisible(followsText, activityCount.getFollows() > 0);
        ViewUtil.setVisible(followsImage, activityCount.getFollows() > 0);
        likesText.setText(String.valueOf(activityCount.getLikes()));
        commentsText.setText(String.valueOf(activityCount.getComments()));
        followsText.setText(String.valueOf(activityCount.getFollows()));
    }

    public void setFadeOutTimer(RxBaseActivity context) {
        // The timer fires once after five seconds. bindUntilEvent drops it if the activity is
        // destroyed first, and observeOn moves the subscriber to the main thread, which drives the
        // animators.
        Observable.timer(5L, TimeUnit.SECONDS)
            .compose(context.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                // Both fades are cancelled before the fade-out restarts, so only one alpha
                // animation runs on the view.
                fadeInAnimator.cancel();
                fadeOutAnimator.cancel();
                fadeOutAnimator.start();
            });
    }
}
