/*
 * Home screen that pages between two feed fragments, a following feed at index 0 and a for-you
 * feed at index 1, under a tab strip. feedFragment tracks the active page: onPageSelected sets it
 * on each selection, and onResume sets it only while it is still null. Each time it changes,
 * updateFeedState resets shared scroll state, logs a screen event and stops playback. The
 * location, screen, user and tab getters forward to the active feed and fall back to defaults
 * before one is chosen. An A/B-gated badge on the following tab makes selecting that tab refresh
 * its feed.
 */
package com.dalviza.melribex.home;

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
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.FeedScrollingCoordinator;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFeedFollowClickEvent;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DualFeedFragmentV2 extends MainFragment {

    @Bind(R.id.feedTabs)
    PagerSlidingTabStrip tabStrip;
    @Bind(R.id.status_bar_spacer)
    View statusBarSpacer;
    @Bind(R.id.viewpager)
    ViewPager viewPager;

    private DualFeedPagerAdapter pagerAdapter;
    /**
     * Null until the first page selection or onResume, and every null-guarded call in this class
     * becomes a no-op until then.
     */
    private StaggeredFeedFragmentV3 feedFragment;
    private StaggeredFeedGridImpressionMetricsHelper metricsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This is fetched in onCreate because onCreateView builds the adapter, and the adapter's
        // constructor calls metricsHelper.startEvent, which needs it set.
        metricsHelper = StaggeredFeedGridImpressionMetricsHelper.getInstance();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dual_feed, container, false);
        ButterKnife.bind(this, view);

        // Sizes the spacer to the system status bar height so the tabs are drawn below the status
        // bar.
        statusBarSpacer.setLayoutParams(
                LayoutParamsBuilder.forParams(statusBarSpacer.getLayoutParams())
                        .height(StatusBars.getHeight(getResources()))
                        .params);
        pagerAdapter = new DualFeedPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens on the for-you page at index 1, which matches the "Featured" impression event the
        // adapter starts.
        viewPager.setCurrentItem(1);
        tabStrip.setViewPager(viewPager);

        // Track and swap the current feed when the selected page changes
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Send Metrics
                if (metricsHelper != null) {
                    // The label follows the newly selected position: 1 gives "Featured" and 0
                    // gives "Following".
                    metricsHelper.finishImpressions(position == 1 ? "Featured" : "Following");
                }

                // Swap out for the currently selected fragment
                feedFragment = (StaggeredFeedFragmentV3) pagerAdapter.fragments[position];

                feedFragment.onScreenShown();
                updateFeedState();
                // The badge is read before anything clears it, so it decides both the click event
                // status and whether to refresh.
                boolean doRefresh = tabStrip.hasBadge(position);

                // Report whether the following tab was opened with a badge shown
                if (position == 0) {
                    MelribexTTFeedFollowClickEvent event = new MelribexTTFeedFollowClickEvent();
                    // Status "0" means the following tab was opened while badged, and "1" means it
                    // was not.
                    event.status = doRefresh ? "0" : "1";
                    event.send();
                }

                if (doRefresh) {
                    feedFragment.refreshFeed();
                }
            }
        });

        // Show a badge on the following tab when the A/B test flag is enabled
        Observable.just(
                Boolean.valueOf(ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.FOLLOW_SHOW_RED_BADGE)))
                .filter(enabled -> enabled)
                .flatMap(ignored -> NotificationBadgeManager.getInstance().pushEnabledRelay)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(badge -> tabStrip.setBadge(0, badge));

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The action bar is only reconfigured when the activity has a toolbar, and then the up
        // arrow and the title are cleared.
        if (this.getMainActivity().getToolbar() != null) {
            this.getMainActivity().configureActionBar(false, false);
            this.getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.getMainActivity().setTitle("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When no feed has been chosen yet, nothing happens. Otherwise, on showing it restarts the
        // Home impression event with the current page's label and tells the visible feed it is on
        // screen.
        if(feedFragment != null) {
            if(!hidden) {
                feedFragment.setUserVisibleHint(true);
                metricsHelper.startEvent("Home", viewPager.getCurrentItem() == 1 ? "Featured" : "Following");
                feedFragment.onScreenShown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Index of the following tab if it was requested
        Optional<Integer> ddIndex = consumePendingLocation()
                .filter(o -> "following".equals(o))
               .map(s -> 0);

        if(feedFragment == null) {
            // A pending location of "following" maps to index 0. Any other location, or none,
            // falls back to 1, so a first resume with no request selects the for-you feed. This
            // relies on onCreateView having already created pagerAdapter.
            feedFragment = (StaggeredFeedFragmentV3) pagerAdapter.fragments[ddIndex.orElseGet(() -> 1)];
            updateFeedState();
        }

        ViewPager vp = viewPager;
        // The pager only moves when "following" was requested. The field is copied into a local so
        // the lambda captures the local.
        ddIndex.ifPresent(o -> vp.setCurrentItem((int)o));
    }

    public final void refreshFeed() {
        // Does nothing until a feed is active.
        Optional.ofNullable(feedFragment).ifPresent(fragment -> fragment.refreshFeed());
    }

    public final void resetFeed() {
        Optional.ofNullable(feedFragment).ifPresent(fragment -> fragment.resetFeed());
    }

    public final void updateFeedState() {
        // Ensures that our FeedScroll stays in default state when being swapped
        FeedScrollingCoordinator.getInstance().setState(FeedScrollingCoordinator.State.DEFAULT);
        if (feedFragment != null) {
            HashMap<String, Object> map = new HashMap<>();
            // Applies the active feed as the metrics provider, before the event is logged.
            MetricsGlobals.applyProvider(feedFragment);
            // "Screen Shown" is only logged when the feed reports a location, with a map such as
            // {"Screen": location}.
            feedFragment.getLocation().ifPresent(screen -> {
                map.put("Screen", screen);
                new StringBuilder("trackAmplitudeEvent(Screen Shown").append(map).append(")");
                MetricsClient.logEvent("Screen Shown", map);
            });
        }
        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    /* Allows us to mirror the underlying Fragments Title upwards */
    @Override
    public final Optional<String> getLocation() {
        // These defaults describe the for-you page that is shown first, so metrics read before any
        // selection still name Home / Featured.
        return feedFragment != null ? feedFragment.getLocation() : Optional.of("Home - Featured");
    }

    @Override
    public final Optional<String> getScreenId() {
        return feedFragment != null ? feedFragment.getScreenId() : super.getScreenId();
    }

    @Override
    public final Optional<User> getLoggedInUser() {
        return feedFragment != null ? feedFragment.getLoggedInUser() : super.getLoggedInUser();
    }

    @Override
    public final Optional<String> getTab() {
        return feedFragment != null ? feedFragment.getTab() : Optional.of("Home");
    }

    @Override
    public final Optional<String> getSubLocation() {
        return feedFragment != null ? feedFragment.getSubLocation() : Optional.of("Featured");
    }

    @Override
    public final Optional<String> getLocationId() {
        return feedFragment != null ? feedFragment.getLocationId() : super.getLocationId();
    }

    public class DualFeedPagerAdapter extends FragmentPagerAdapter {

        /**
         * This is indexed by pager position and read directly by onPageSelected and onResume, so
         * index 0 must stay the following feed and index 1 the for-you feed.
         */
        MainFragment[] fragments;
        private int[] titleResIds;

        public DualFeedPagerAdapter(FragmentManager fm) {
            super(fm);

            StaggeredFeedFragmentV3 followingFragment = new StaggeredFeedFragmentV3();
            Bundle followingBundle = new Bundle();
            // Each feed fragment reads its feed from the "feedType" argument. Here the following
            // page gets the home feed key, and the for-you page below gets the featured key.
            followingBundle.putString("feedType", MelribexFeedDao.homeFeedKey());
            followingFragment.setArguments(followingBundle);

            StaggeredFeedFragmentV3 forYouFragment = new StaggeredFeedFragmentV3();
            Bundle forYouBundle = new Bundle();
            forYouBundle.putString("feedType", MelribexFeedDao.featuredHomeFeedKey());
            forYouFragment.setArguments(forYouBundle);

            fragments = new MainFragment[2];
            titleResIds = new int[2];
            fragments[0] = followingFragment;
            fragments[1] = forYouFragment;
            titleResIds[0] = R.string.fg_string_feed_following;
            titleResIds[1] = R.string.fg_string_feed_for_you;

            // Starts the impression event for the featured page, since the pager opens on index 1.
            metricsHelper.startEvent("Home", "Featured");
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the pre-built instances rather than creating new ones, which keeps these
            // objects identical to those held in fragments.
            return fragments[position];
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(titleResIds[position]);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
