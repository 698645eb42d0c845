/*
 * Hosts the logged-out home screen: a pager with a single feed page, a tab strip without an
 * indicator, and search, login, create and settings buttons. onCreateView binds the views, builds
 * the adapter, which reuses a restored child fragment or creates a new staggered feed, and wires
 * click streams that stay alive until destroy. currentFragment is set on page selection or first
 * resume, and hidden-state changes, screen-shown calls and the metrics getters are forwarded to
 * it, with fixed fallbacks while it is null. onResume also subscribes to the child's scroll deltas
 * to slide the create button away and back, guarded by the shared animating flag.
 */
package com.dalviza.melribex.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.PreferencesActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTCreateClickEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTLoginClickEvent;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class LoggedOutDualFeedFragment extends MainFragment implements DualFeedContract {

    /*package*/ @Bind(R.id.feedTabs) PagerSlidingTabStrip tabStrip;
    /*package*/ @Bind(R.id.viewpager) ViewPager viewPager;
    /*package*/ @Bind(R.id.status_bar_spacer) View statusBarSpacer;

    /*package*/ @Bind(R.id.btn_search) View searchButton;
    /*package*/ @Bind(R.id.btn_login) View loginButton;
    /*package*/ @Bind(R.id.btn_setting) View settingButton;
    /*package*/ @Bind(R.id.btn_create_video) View createVideoButton;

    /**
     * Exactly one page; both arrays are fixed at construction, so any position other than 0 in
     * getItem or getPageTitle indexes past the end. The fragments array is read directly by the
     * page listener and onResume.
     */
    private class SingleFragmentPagerAdapter extends FragmentPagerAdapter {
        MainFragment[] fragments;
        private CharSequence[] titles;

        /*package*/ SingleFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            MainFragment grid;
            // FragmentPagerAdapter tags its pages "android:switcher:<viewId>:<itemId>", and the
            // item id defaults to the position. After recreation the child manager may already
            // hold page 0, and reusing it avoids adding a second instance.
            Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 0);
            if (restored instanceof MainFragment) {
                grid = (MainFragment) restored;
            } else {
                // A fresh feed receives its feedType argument, the featured home feed key.
                grid = new StaggeredFeedFragment();
                Bundle arguments = new Bundle();
                arguments.putString("feedType", MelribexFeedDao.featuredHomeFeedKey());
                grid.setArguments(arguments);
            }
            this.fragments = new MainFragment[]{grid};
            this.titles = new CharSequence[]{getString(R.string.fg_string_feed_for_you)};

            // Runs on every onCreateView, because a new adapter is built each time; it depends on
            // onCreate having set impressionHelper first.
            LoggedOutDualFeedFragment.this.impressionHelper.startEvent("Home", "Featured");
        }


        @Override
        public final Fragment getItem(int index) {
            return this.fragments[index];
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public final int getCount() {
            return fragments.length;
        }
    }

    private SingleFragmentPagerAdapter pagerAdapter;
    private MainFragment currentFragment;

    private StaggeredFeedGridImpressionMetricsHelper impressionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Must be set here, before onCreateView, because the adapter constructor uses it.
        this.impressionHelper = StaggeredFeedGridImpressionMetricsHelper.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dual_feed_logged_out, container, false);
        // Fills the @Bind fields through the generated binder; every line below depends on them.
        ButterKnife.bind(this, v);

        // resize
        statusBarSpacer.setLayoutParams(LayoutParamsBuilder.forParams(statusBarSpacer.getLayoutParams())
                .topMargin(StatusBars.getStatusBarHeight(getResources())).params);

        // The child fragment manager nests the feed fragment inside this one and lets the restored
        // page be found by its tag.
        this.pagerAdapter = new SingleFragmentPagerAdapter(getChildFragmentManager());

        this.viewPager.setAdapter(pagerAdapter);
        // A zero-height indicator hides the underline beneath the lone tab.
        this.tabStrip.setIndicatorHeight(0);

        searchButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        createVideoButton.setVisibility(View.VISIBLE);
        // Settings is shown only when the QA mode preference is on.
        settingButton.setVisibility(Prefs.isQaModeEnabled() ? View.VISIBLE : View.GONE);

        // Each click stream follows the same pattern. throttleFirst passes a click and then drops
        // any others within 250 ms, so taps at 0, 100 and 300 ms deliver the first and the third.
        // bindUntilEvent ends the stream on DESTROY, and the handlers run on the main thread.
        RxView.clicks(searchButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unused -> SearchActivity.start(getActivity()));

        // The login metrics event is sent before "Featured" is passed to locationRelay.
        RxView.clicks(loginButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(unused -> new MelribexTTLoginClickEvent().send())
                .subscribe(unused -> {
                    locationRelay.call("Featured");
                });

        // The create metrics event is sent before "Creation Start" is passed to locationRelay.
        RxView.clicks(createVideoButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(unused -> new MelribexTTCreateClickEvent().send())
                .subscribe(unused -> {
                    locationRelay.call("Creation Start");
                });

        RxView.clicks(settingButton)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> PreferencesActivity.start(getActivity()));

        this.tabStrip.setViewPager(this.viewPager);
        // Impressions for "Featured" are finished before the switch. The previous child is hidden,
        // the selected one becomes current and is shown, its impressions are reported, and the
        // screen is logged.
        this.tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                if (impressionHelper != null) {
                    impressionHelper.finishImpressions("Featured");
                }

                if (currentFragment != null) {
                    currentFragment.onHiddenChanged(true); // hide the previous one
                }

                // With one page, position is always 0 here.
                currentFragment = pagerAdapter.fragments[position];

                currentFragment.onHiddenChanged(false); // show the current one
                updateStaggeredFeedState();

                onFeedSelected();
            }
        });

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The host toolbar is changed only while this fragment is visible, so a hidden instance
        // does not hide a sibling's toolbar.
        if (!isHidden()) {
            getMainActivity().hideToolbar();
            getMainActivity().setToolbarSpacerVisible(false);
            getMainActivity().setTitle("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The change is passed on to the child, and impressions are reported again when it is
        // revealed. Before the first resume or page selection, currentFragment is null and nothing
        // is forwarded.
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
            if (!hidden) {
                updateStaggeredFeedState();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // No page-selected event fires for the initial page, so the first resume picks page 0 and
        // logs it as shown.
        if (currentFragment == null) {
            this.currentFragment = pagerAdapter.fragments[0];
            onFeedSelected();
        }
        if(currentFragment instanceof StaggeredFeedFragment){
            // hide the create button while scrolling down, show it again while scrolling up
            ((StaggeredFeedFragment)currentFragment).scrollDeltas.compose(bindUntilEvent(FragmentEvent.PAUSE)).subscribe(integer->{
                if(!animating) {
                    boolean displaying = createVideoButton.getVisibility() == View.VISIBLE;
                    if (integer > 20) {
                        if (displaying && !animating) {
                            animating = true;
                            createVideoButton.animate().setDuration(300).translationY(300).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // unbind may have cleared the field before the animation
                                    // finishes.
                                    if (createVideoButton != null) {
                                        createVideoButton.setVisibility(View.GONE);
                                        animating = false;
                                    }
                                }
                            }).start();
                        }
                    } else if (integer < -20 && !displaying && !animating) {
                        animating = true;
                        createVideoButton.setVisibility(View.VISIBLE);
                        createVideoButton.setTranslationY(300);
                        createVideoButton.animate().setDuration(300).translationY(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animating = false;
                            }
                        }).start();
                    }
                }
            });
        }


        this.viewPager.getCurrentItem();
        // Starts the impression event again on each resume, in addition to the start made when the
        // adapter was built.
        this.impressionHelper.startEvent("Home", "Featured");

        updateStaggeredFeedState();
    }


    @Override
    public final void onScreenShown() {
        // Forwards to the current child and relies on currentFragment having been set by page
        // selection or onResume.
        this.currentFragment.onScreenShown();
    }

    public final void onFeedSelected() {
        // The scrolling coordinator is reset to DEFAULT first. "Screen Shown" is logged with
        // Screen set to the child's location, and only when that location is present. All players
        // are stopped at the end.
        FeedScrollingCoordinator.getInstance().setState(FeedScrollingCoordinator.State.DEFAULT);

        if (this.currentFragment != null) {
            Map<String, Object> props = new HashMap<>();

            // The child is registered with MetricsGlobals before its event is logged.
            MetricsGlobals.applyProvider(this.currentFragment);
            this.currentFragment.getLocation().ifPresent(location -> {
                props.put("Screen", location);
                MetricsClient.logEvent("Screen Shown", props);
            });
        }

        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    @Override
    public final Optional<String> getLocation() {
        // Every metrics getter below delegates to the current child. While it is null, they return
        // either fixed defaults ("Home - Featured", "Home", "Featured") or the superclass values.
        return (this.currentFragment != null) ? this.currentFragment.getLocation() :
                Optional.of("Home - Featured");
    }

    @Override
    public final Optional<String> getPlaySessionId() {
        return (this.currentFragment != null) ? this.currentFragment.getPlaySessionId() : super.getPlaySessionId();
    }

    @Override
    public final Optional<String> getScreenId() {
        return (this.currentFragment != null) ? this.currentFragment.getScreenId() : super.getScreenId();
    }

    @Override
    public final Optional<User> getLoggedInUser() {
        return (this.currentFragment != null) ? this.currentFragment.getLoggedInUser() : super.getLoggedInUser();
    }

    @Override
    public final Optional<String> getTab() {
        return (this.currentFragment != null) ? this.currentFragment.getTab() : Optional.of("Home");
    }

    @Override
    public final Optional<String> getSubLocation() {
        return (this.currentFragment != null) ? this.currentFragment.getSubLocation() : Optional.of("Featured");
    }

    @Override
    public final Optional<String> getLocationId() {
        return (this.currentFragment != null) ? this.currentFragment.getLocationId() : super.getLocationId();
    }

    private void updateStaggeredFeedState() {
        // Records the visible position for the impressions only when the current child is a
        // StaggeredFeedFragment. Otherwise, including when it is null, nothing happens.
        Optional.ofNullable(currentFragment)
                .filter(StaggeredFeedFragment.class::isInstance)
                .map(StaggeredFeedFragment.class::cast)
                .ifPresent(fragment -> {
                    fragment.reportImpressions();
                });
    }

    @Override
    public final boolean isDualFeedEnabled() {
        // Always true for this screen.
        return true;
    }

    @Nullable
    @Override
    public final StaggeredFeedFragment getStaggeredFeedFragment() {
        // Returns the child cast to StaggeredFeedFragment, or null when there is no child or it is
        // another type.
        return Optional.ofNullable(currentFragment)
                .filter(StaggeredFeedFragment.class::isInstance)
                .map(StaggeredFeedFragment.class::cast)
                .orElse(null);
    }
    /**
     * Set true when a create-button animation starts and false in its end listener; it blocks the
     * scroll handler from starting an overlapping animation.
     */
    boolean animating;
}
