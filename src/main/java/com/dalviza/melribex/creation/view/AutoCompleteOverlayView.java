/*
 * A frame overlay that shows tag or user suggestions in a single list and fades in and out.
 * Callers pass a list to setTags or setUsers, which refills the matching adapter, puts it on the
 * list and requests showing. hide, or a click on the list background, requests hiding. Requests go
 * through a relay that, until the host activity is destroyed, drops values arriving within 500 ms
 * of the last one let through and values equal to the previous one, then runs the fade animators.
 * The adapters are given the public userSelections and tagQueries relays.
 */
package com.dalviza.melribex.creation.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.adapters.AutoCompleteTagsAdapter;
import com.dalviza.melribex.creation.adapters.AutoCompleteUsersAdapter;
import com.dalviza.melribex.view.ClickableBackgroundRecyclerView;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.internal.operators.OperatorDistinctUntilChanged;

public class AutoCompleteOverlayView extends FrameLayout {
    /**
     * Passed to the users adapter; as a BehaviorRelay, a new subscriber receives the latest value
     * and every later one.
     */
    public final BehaviorRelay<User> userSelections = BehaviorRelay.create();
    public final BehaviorRelay<String> tagQueries= BehaviorRelay.create();
    /**
     * Carries show (true) and hide (false) requests to the animation subscription set up in init.
     */
    private final BehaviorRelay<Boolean> visibilityRelay = BehaviorRelay.create();
    private RxBaseActivity activity;
    private AutoCompleteTagsAdapter tagsAdapter;
    private AutoCompleteUsersAdapter usersAdapter;
    @Bind(R.id.container)
    public View container;
    @Bind(R.id.list)
    ClickableBackgroundRecyclerView recyclerView;
    ObjectAnimator showAnimator;
    ObjectAnimator hideAnimator;


    public AutoCompleteOverlayView(Context context) {
        this(context, null);
    }

    public AutoCompleteOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCompleteOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoCompleteOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The host activity supplies the lifecycle binding used below, so construction with any
        // other Context throws.
        if (!RxBaseActivity.class.isInstance(context)) {
            throw new IllegalArgumentException("This class must be used in RxBaseActivity");
        }
        activity = (RxBaseActivity) context;

        inflate(context, R.layout.view_auto_complete_overlay, this);

        ButterKnife.bind(this);

        // The last argument reverses the layout, so the first item sits at the bottom of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true));

        tagsAdapter = new AutoCompleteTagsAdapter(activity, tagQueries);
        usersAdapter = new AutoCompleteUsersAdapter(activity, userSelections);

        // The tags adapter stays on the list until setUsers swaps in the users adapter.
        recyclerView.setAdapter(tagsAdapter);
        recyclerView.setOnBackgroundClickedListener(this::hide);

        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set to VISIBLE when the fade-in starts, and to INVISIBLE only once the
        // fade-out ends, so the container keeps its layout space.
        showAnimator = ObjectAnimator.ofFloat(container, ALPHA, 0f, 1f).setDuration(shortAnimationDuration);
        showAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofFloat(container, ALPHA, 1f, 0f).setDuration(shortAnimationDuration);
        hideAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.INVISIBLE);
            }
        });

        // Fade the overlay in or out whenever the requested visibility changes
        visibilityRelay
            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .lift(OperatorDistinctUntilChanged.instance())
            .subscribe((shouldShow) -> {
                // Only values that pass the 500 ms throttle and differ from the previous passed
                // value reach here; for example, a hide sent 200 ms after a show is dropped.
                showAnimator.cancel();
                hideAnimator.cancel();

                // Cancelling a running fade fires its onAnimationEnd, so cancelling a running hide
                // sets the container invisible before showAnimator's start makes it visible again.
                if (shouldShow) {
                    showAnimator.start();
                } else {
                    hideAnimator.start();
                }
            });

    }

    /**
     * Requires layout params to be present already, as after being added to a parent; the new size
     * applies on the next layout pass.
     */
    public void setDimensions(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        requestLayout();
    }

    public void setTags(List<String> tags) {
        // Showing is requested even for an empty list; the whole tag list is then replaced.
        visibilityRelay.call(true);
        AutoCompleteTagsAdapter adapter = tagsAdapter;
        adapter.items.clear();
        adapter.items.addAll(tags);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(tagsAdapter);
    }

    public final void hide() {
        visibilityRelay.call(false);
    }

    public void setUsers(List<User> users) {
        // Same steps as setTags, but it fills the users adapter and puts that adapter on the list.
        visibilityRelay.call(true);
        AutoCompleteUsersAdapter adapter = usersAdapter;
        adapter.users.clear();
        adapter.users.addAll(users);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(usersAdapter);
    }

}
