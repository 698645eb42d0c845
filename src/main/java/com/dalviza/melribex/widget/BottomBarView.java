/*
 * Bottom navigation bar that inflates its own layout, binds its child views, and sends tab taps to
 * one of two listeners. A tap goes to the re-click listener when the tapped tab is already
 * selected and to the tab listener otherwise. Selection is stored only in the tabs' selected
 * flags: setActiveTab sets them and also pushes the tab to a relay, and getActiveTab reads them
 * back. Outside the layout editor, the bar also publishes the plus button's screen bounds on every
 * pre-draw and throttles taps on that button before calling the plus listener.
 */
package com.dalviza.melribex.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class BottomBarView extends LinearLayout {

    @Bind(R.id.bottombar_home) public BottomBarToolView homeTab;
    @Bind(R.id.bottombar_explore) BottomBarToolView exploreTab;
    @Bind(R.id.bottombar_notifications) public BottomBarToolView notificationsTab;
    @Bind(R.id.bottombar_profile) View profileTab;
    @Bind(R.id.bottombar_plus) FrameLayout plusButton;
    @Bind(R.id.bottombar_plus_inner) View plusButtonInner;
    @Bind(R.id.useravatar_view) UserAvatarView userAvatarView;
    @Bind(R.id.default_avatar_view) View defaultAvatarView;
    @Bind(R.id.bottombar_profile_text) View profileText;
    /**
     * Created only when the refresh-icon flag is on; otherwise it stays null, and stopHomeRotation
     * checks for that.
     */
    public RotateAnimation homeRotation;

    private Action1<Tab> tabListener;
    private Action1<Tab> tabReListener;
    Action0 plusListener;
    /**
     * Both relays are created only outside edit mode, so they stay null in the layout editor.
     */
    private BehaviorRelay<Tab> tabRelay;
    BehaviorRelay<Rect> plusBounds;


    public BottomBarView(Context context) {
        super(context);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        // The layout must be inflated before binding, because the binder throws for any id it
        // cannot find.
        inflate(context, R.layout.layout_bottom_bar, this);
        ButterKnife.bind(this);

        homeTab.setOnClickListener(v -> onTabSelected(Tab.Home));
        exploreTab.setOnClickListener(v -> onTabSelected(Tab.Explore));
        notificationsTab.setOnClickListener(v -> onTabSelected(Tab.Notification));
        profileTab.setOnClickListener(v -> onTabSelected(Tab.MyProfile));

        if (ByteDanceABTest.getInstance().isUseFeedHomeRefreshIcon()) {
            homeTab.setIcon(R.drawable.fg_bottombar_home_refresh);

            // Turns a full 0 to 360 degrees around the view's centre, with the pivot at half its
            // width and half its height.
            homeRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        // The context is cast to RxBaseActivity below, which the layout editor's context would not
        // be.
        if (!isInEditMode()) {
            tabRelay = BehaviorRelay.create();
            plusBounds = BehaviorRelay.create();
            // Publishes the plus button's on-screen bounds
            RxView.preDraws(plusButtonInner, () -> true)
                    .compose(RxLifecycle.bindActivity(((RxBaseActivity)context).lifecycleSubject))
                    .subscribe(OnlyNextObserver.create(event -> {
                        // preDraws returning true lets each draw go ahead. The subscription ends
                        // with the activity's lifecycle. For example, a view at screen position
                        // (100, 1800) that is 56 by 56 pixels gives Rect(100, 1800, 156, 1856).
                        int[] screenLocation = new int[2];
                        plusButtonInner.getLocationOnScreen(screenLocation);
                        Rect rect = new Rect(screenLocation[0], screenLocation[1], screenLocation[0] + plusButtonInner.getWidth(), screenLocation[1] + plusButtonInner.getHeight());
                        plusBounds.call(rect);
                    }));
            // throttleFirst passes the first tap and drops any other tap within the next 250 ms.
            // For example, taps at 0, 100 and 300 ms deliver the ones at 0 and 300.
            RxView.clicks(plusButton).throttleFirst(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                        if (plusListener != null) {
                            // The button is disabled while the listener runs on the main thread
                            // and re-enabled once it returns.
                            setPlusButtonEnabled(false);
                            plusListener.call();
                            setPlusButtonEnabled(true);
                        }
            });
        }

        updateAvatar();
    }

    private void onTabSelected(Tab selected) {
        // The profile label is visible only while the profile tab is the one tapped.
        ViewUtil.setVisible(profileText, selected == Tab.MyProfile);
        if (selected != Tab.Home) {
            stopHomeRotation();
        }

        // onTabSelected does not change the selection itself, so this comparison uses the
        // selection from the last setActiveTab call. When no re-click listener is set, a repeat
        // tap falls through to the tab listener.
        if (selected == getActiveTab() && tabReListener != null) {
            tabReListener.call(selected);
        } else if (tabListener != null) {
            tabListener.call(selected);
        }
    }

    public void setActiveTab(@NonNull Tab activeTab) {
        tabRelay.call(activeTab);
        homeTab.setSelected(activeTab == Tab.Home);
        exploreTab.setSelected(activeTab == Tab.Explore);
        notificationsTab.setSelected(activeTab == Tab.Notification);
        profileTab.setSelected(activeTab == Tab.MyProfile);
    }

    @NonNull
    public final Tab getActiveTab() {
        // Checks the flags in the order Explore, Notification, MyProfile. When none of these is
        // selected, the result is Home.
        return exploreTab.isSelected() ? Tab.Explore :
               notificationsTab.isSelected() ? Tab.Notification :
                                               profileTab.isSelected() ? Tab.MyProfile :
                                                                         Tab.Home;
    }


    public void setOnTabClickedListener(@Nullable Action1<Tab> listener) {
        this.tabListener = listener;
    }

    public void setOnPlusClickedListener(@Nullable Action0 listener) {
        plusListener = listener;
    }

    public void setOnTabReClickedListener(Action1<Tab> listener) {
        tabReListener = listener;
    }

    public void setPlusButtonEnabled(boolean enabled) {
        plusButton.setEnabled(enabled);
    }

    public void setNotificationsIcon(int unreadCount) {
        // Any count of zero or below gets the plain icon; only a positive count gets the bubble
        // icon.
        int resId = unreadCount > 0 ? R.drawable.fg_bottombar_notifications_bubble :
                                      R.drawable.fg_bottombar_notifications;
        notificationsTab.setIcon(resId);
    }

    public final void stopHomeRotation() {
        // Only an animation that has started is cancelled, and its icon animation is cleared.
        if (homeRotation != null && homeRotation.hasStarted()) {
            homeRotation.cancel();
            homeTab.icon.clearAnimation();
        }
    }

    public final void updateAvatar() {
        User activeUser = AuthApi.getCurrentUser();
        // The real avatar is shown only when a user is signed in and has avatars; otherwise the
        // default view is shown instead.
        if (activeUser != null && activeUser.getAvatars() != null) {
            userAvatarView.setUser(AuthApi.getCurrentUser());
            userAvatarView.setVisibility(VISIBLE);
            defaultAvatarView.setVisibility(GONE);
        } else {
            userAvatarView.setVisibility(GONE);
            defaultAvatarView.setVisibility(VISIBLE);
        }
    }
}
