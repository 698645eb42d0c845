/*
 * Hosts the two feed children in a pager with tabs and keeps one of them as the current child. The
 * current child is set by the first resume or by a page selection. From then on hide and show,
 * screen-shown calls and the metrics getters go to it, and the getters fall back to defaults until
 * it exists. Each change of the current child, and each unhide once one is set, runs
 * refreshFeedState, which resets the shared scrolling state, hands the child to metrics, logs a
 * screen event and stops all players. onCreateView must build the pager adapter before onResume
 * reads it.
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.StatusBars;

import java.util.HashMap;
import java.util.Map;

/**
 * Logged-in home screen: two staggered feeds in a pager, page 0 Following and page 1 For You
 * (reported as "Featured"), which is the page shown first. The metrics getters follow whichever
 * feed is current.
 */
public class LoggedInDualFeedFragment extends MainFragment implements DualFeedContract {

    /*package*/ @Bind(R.id.feedTabs) TabLayout tabLayout;
    /*package*/ @Bind(R.id.viewpager) ViewPager viewPager;
    /*package*/ @Bind(R.id.status_bar_spacer) View statusBarSpacer;

    /**
     * Page indices; they match the order of the fragments and titles arrays.
     */
    private static final int FOLLOWING_PAGE = 0;
    private static final int FOR_YOU_PAGE = 1;

    /**
     * The two feeds, in page order.
     */
    private class DualFeedPagerAdapter extends FragmentPagerAdapter {
        /**
         * Package-visible so the outer fragment can read it to find the current child;
         * instantiateItem replaces its entries.
         */
        final MainFragment[] fragments;
        private final CharSequence[] titles;

        /*package*/ DualFeedPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Page 0 uses the home feed key and page 1 the featured key, matching FOLLOWING_PAGE
            // and FOR_YOU_PAGE.
            this.fragments = new MainFragment[]{
                    feed(MelribexFeedDao.homeFeedKey()),
                    feed(MelribexFeedDao.featuredHomeFeedKey())};
            // Tab labels, in the same order as the fragments.
            this.titles = new CharSequence[]{
                    getString(R.string.fg_string_feed_following),
                    getString(R.string.fg_string_feed_for_you)};
        }

        private MainFragment feed(String feedType) {
            // The feed child receives its type through the "feedType" argument.
            MainFragment grid = new StaggeredFeedFragment();
            Bundle arguments = new Bundle();
            arguments.putString("feedType", feedType);
            grid.setArguments(arguments);
            return grid;
        }

        @Override
        public final Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet, so the instance returned here may not be the one shown.
            return this.fragments[index];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the manager can hand back an existing fragment without calling
            // getItem; storing it keeps the array pointing at the fragments actually attached.
            Object item = super.instantiateItem(container, position);
            this.fragments[position] = (MainFragment) item;
            return item;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public final int getCount() {
            // Always 2.
            return fragments.length;
        }
    }

    private DualFeedPagerAdapter pagerAdapter;
    /**
     * Null until the first resume or page selection picks a child.
     */
    private MainFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dual_feed_logged_in, container, false);
        ButterKnife.bind(this, v);

        // Makes the spacer exactly as tall as the status bar, so content starts below it.
        statusBarSpacer.setLayoutParams(LayoutParamsBuilder.forParams(statusBarSpacer.getLayoutParams())
                .height(StatusBars.getStatusBarHeight(getResources())).params);

        // The child fragment manager ties the feeds to this fragment's lifecycle.
        this.pagerAdapter = new DualFeedPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        // Selected before the listener is added, so this first selection fires no onPageSelected;
        // onResume picks the child instead.
        this.viewPager.setCurrentItem(FOR_YOU_PAGE);

        // Tabs take their labels from getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Skipped while no child is current yet.
                if (currentFragment != null) {
                    currentFragment.onHiddenChanged(true); // hide the previous one
                }
                currentFragment = pagerAdapter.fragments[position];
                currentFragment.onHiddenChanged(false); // show the current one
                refreshFeedState();
            }
        });

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the activity title when the menu is prepared, if an activity is attached.
        getOptionalActivity().ifPresent(activity -> activity.setTitle(""));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing Home passes to the current child only; the other page is not told.
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
            if (!hidden) {
                // Coming back into view reports the feed again.
                refreshFeedState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first resume no page-change callback has fired yet, so the page shown becomes
        // current and is reported once. Later resumes keep the existing choice.
        if (currentFragment == null) {
            // Reads the adapter built in onCreateView, so the view must exist by the first resume.
            this.currentFragment = pagerAdapter.fragments[viewPager.getCurrentItem()];
            refreshFeedState();
        }
    }

    @Override
    public final void onScreenShown() {
        if (this.currentFragment != null) {
            this.currentFragment.onScreenShown();
        }
    }

    /**
     * Runs whenever the current feed changes or Home comes back into view: resets the shared
     * scrolling state, stops every player and reports the feed shown.
     */
    public final void refreshFeedState() {
        // Runs even before a child is current.
        FeedScrollingCoordinator.getInstance().setState(FeedScrollingCoordinator.State.DEFAULT);

        if (this.currentFragment != null) {
            Map<String, Object> props = new HashMap<>();

            // Hands the child to MetricsGlobals before the screen event is logged.
            MetricsGlobals.applyProvider(this.currentFragment);
            // "Screen Shown" is logged only if the child supplies a location.
            this.currentFragment.getLocation().ifPresent(location -> {
                props.put("Screen", location);
                MetricsClient.logEvent("Screen Shown", props);
            });
        }

        // Players stop on every call, whether or not a child is current.
        OnlyOnePlayerPlayingHelper.stopAllPlayers();
    }

    @Override
    public final Optional<String> getLocation() {
        // The fallbacks name Home's featured feed, the page selected first, and apply only until a
        // child is current.
        return (this.currentFragment != null) ? this.currentFragment.getLocation() :
                Optional.of("Home - Featured");
    }

    @Override
    public final Optional<String> getPlaySessionId() {
        // Until a child exists this falls back to the base fragment's value.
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

    @Override
    public final boolean isDualFeedEnabled() {
        // Always true for this fragment.
        return true;
    }

    @Nullable
    @Override
    public final StaggeredFeedFragment getStaggeredFeedFragment() {
        // Null unless the current child is a StaggeredFeedFragment.
        return Optional.ofNullable(currentFragment)
                .filter(StaggeredFeedFragment.class::isInstance)
                .map(StaggeredFeedFragment.class::cast)
                .orElse(null);
    }
}
