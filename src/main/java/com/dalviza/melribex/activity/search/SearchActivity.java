/*
 * A search screen with three tabs (users, hashtags, music), each backed by a results fragment in a
 * ViewPager. Debounced text changes and refresh signals from the fragments are merged into one
 * query stream. Each query is sent to presenter.getResults on the io scheduler, and a newer query
 * replaces an older one still in flight. The three-part result then refills all three adapters at
 * once. Follow and unfollow taps in the user list call the user API and update that row, while a
 * logged-out follow tap shows a login dialog instead.
 */
package com.dalviza.melribex.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.metrics.events.search.SearchEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxProgressBars;
import com.dalviza.melribex.rx.RxTabLayouts;
import com.dalviza.melribex.user.FollowUserButtonView;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Tuple3;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.schedulers.Schedulers;

public class SearchActivity extends RxBaseActivity {

    /**
     * Starts the screen with an explicit intent that carries no extras, so the search always
     * starts empty.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, SearchActivity.class);
        Activities.startActivity(context, intent);
    }

    @Bind(R.id.tab_layout) TabLayout tabLayout;
    @Bind(R.id.search_text) EditText searchText;
    @Bind(R.id.loading_indicator) ProgressBar loadingIndicator;
    @Bind(R.id.search_view_pager) ViewPager searchViewPager;
    /**
     * These tab references are reassigned after setupWithViewPager, because the selection handler
     * compares tabs by identity.
     */
    TabLayout.Tab usersTab;
    TabLayout.Tab hashtagsTab;
    private TabLayout.Tab musicTab;

    /**
     * Created in onCreate and shared by the user and hashtag adapters, the follow handlers and the
     * search stream.
     */
    SearchPresenter presenter;
    UserAdapter userAdapter;
    HashtagsAdapter hashtagsAdapter;
    MusicAdapter musicAdapter;
    /**
     * Must be built after the three adapters, since its constructor reads them from the enclosing
     * activity.
     */
    SearchResultsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        configureActionBar(false, true);
        setTitle("");

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the theme's
        // status bar colour.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_status_bar));
        }

        // Must run before any use of the @Bind fields below, which are null until then.
        ButterKnife.bind(this);
        presenter = new SearchPresenter(this);

        // The spinner's indeterminate drawable is tinted with the theme's primary text colour and
        // set back on the bar.
        Drawable indeterminateDrawable = loadingIndicator.getIndeterminateDrawable();
        int primaryTextColor = Styles.getPrimaryTextColor(this);
        Graphics.tintDrawable(indeterminateDrawable, primaryTextColor);
        loadingIndicator.setIndeterminateDrawable(indeterminateDrawable);

        // These three tabs are only placeholders, because setupWithViewPager later replaces them
        // with tabs built from the pager titles.
        usersTab = tabLayout.newTab().setText(R.string.fg_string_users);
        hashtagsTab = tabLayout.newTab().setText(R.string.fg_string_hashtags);
        musicTab = tabLayout.newTab().setText(R.string.fg_string_music);
        tabLayout.addTab(usersTab, true);
        tabLayout.addTab(hashtagsTab, false);
        tabLayout.addTab(musicTab, false);

        // Adapters are created before the pager adapter, whose constructor hands them to the
        // fragments; creating them later would hand it nulls.
        userAdapter = new UserAdapter(presenter);
        hashtagsAdapter = new HashtagsAdapter(presenter);
        musicAdapter = new MusicAdapter(this);

        pagerAdapter = new SearchResultsPagerAdapter(getSupportFragmentManager());
        searchViewPager.setAdapter(pagerAdapter);
        // Page 0 is the users page, matching the first title and the first fragment slot.
        searchViewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(searchViewPager);
        // setupWithViewPager removes all existing tabs and adds new ones from getPageTitle, so the
        // fields are re-read here. Without this, the identity checks in the selection handler
        // would never match, and every selection would be treated as music.
        usersTab = tabLayout.getTabAt(0);
        hashtagsTab = tabLayout.getTabAt(1);
        musicTab = tabLayout.getTabAt(2);

        userAdapter.followButtonListener = new FollowUserButtonView.FollowUserButtonListener() {
            @Override
            public void onFollow(FollowUserButtonView followButton) {
                // When logged out, a registration-prompt event is sent and a login dialog is
                // shown. Any auth emission only hides the loading dialog, and no follow request is
                // made in this branch. The subscription ends when the dialog fragment is
                // destroyed.
                if (!AuthApi.isLoggedIn()) {
                    (new RegistrationPromptSeenEvent()).setRegistrationPrompt("Search").send();
                    final LoginDialogFragment fragment = LoginDialogFragment.newInstance(LoginLocationType.SEARCH);
                    fragment.show(getSupportFragmentManager(), "Fg/BaseActivity");
                    fragment.authRelay
                            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(authSuccessful -> {
                                hideLoadingDialog();
                            });
                } else {
                    // A null user is filtered out, so nothing emits and the spinner is never
                    // shown. Otherwise the spinner fades in on the main thread and the follow call
                    // runs on io, with SearchPresenter.onUserFollowed run on each result. The
                    // spinner then fades out, and the row is refreshed with the user returned by
                    // the API.
                    Observable.just(followButton.user)
                            .filter(Lambdas::isNotNull)
                            .map(User::getId)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxProgressBars.fadeInOnEmission(loadingIndicator))
                            .observeOn(Schedulers.io())
                            .flatMap(userId -> presenter.userApi.followUser(userId)
                                    .compose(presenter.activity.bindToLifecycle())
                                    .doOnNext(SearchPresenter::onUserFollowed))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxProgressBars.fadeOutWhileLoading(loadingIndicator))
                            .subscribe(user -> userAdapter.updateUser(user));
                }
            }

            // Mirrors the logged-in follow path with unfollowUser and onUserUnfollowed, and has no
            // login check.
            @Override
            public void onUnfollow(FollowUserButtonView followButton) {
                Observable.just(followButton.user)
                        .filter(Lambdas::isNotNull)
                        .map(User::getId)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxProgressBars.fadeInOnEmission(loadingIndicator))
                        .observeOn(Schedulers.io())
                        .flatMap(userId -> presenter.userApi.unfollowUser(userId)
                                .compose(presenter.activity.bindToLifecycle())
                                .doOnNext(SearchPresenter::onUserUnfollowed))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxProgressBars.fadeOutWhileLoading(loadingIndicator))
                        .subscribe(user -> userAdapter.updateUser(user));
            }
        };

        // Each selection sends a SearchEvent with the tab label and swaps the search hint. Any tab
        // that is neither usersTab nor hashtagsTab is treated as music.
        RxTabLayouts.tabSelectionEvents(tabLayout)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(selectedTab -> {
                        if (selectedTab == usersTab) {
                            SearchEvent event = new SearchEvent();
                            event.tab = "User";
                            event.send();
                            searchText.setHint(R.string.fg_string_hint_user_search);
                        } else if (selectedTab == hashtagsTab) {
                            SearchEvent event = new SearchEvent();
                            event.tab = "Tags";
                            event.send();
                            searchText.setHint(R.string.fg_string_hint_hashtag_search);
                        } else {
                            SearchEvent event = new SearchEvent();
                            event.tab = "Music";
                            event.send();
                            searchText.setHint(R.string.fg_string_hint_music_search);
                        }
                    });

        // The text branch keeps only the latest edit under backpressure and drops repeats. It
        // emits a query only after 300 ms without changes, so typing "c", "ca", "cat" quickly
        // searches once for "cat". The refresh branch re-reads the current text on every signal
        // and is not deduplicated, so it can re-run the same query. switchMap drops a
        // still-running search when a new query arrives, which keeps older results from
        // overwriting newer ones. Queries are trimmed before presenter.getResults.
        Observable.merge(// Search the server when the user changes the search text
                          RxTextView.afterTextChangeEvents(searchText)
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .map(TextViewAfterTextChangeEvent::editable)
                                    .map(Editable::toString)
                                    .onBackpressureLatest()
                                    .lift(OperatorDistinctUntilChanged.instance())
                                    .debounce(300L, TimeUnit.MILLISECONDS),
                          // Some search page fragments emit refresh signals on this relay; re-search when that happens
                          pagerAdapter.refreshSignal
                                      .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .map(x -> searchText.getText().toString()))
                  .lift(OperatorOnBackpressureBuffer.instance())
                  .observeOn(AndroidSchedulers.mainThread())
                  .compose(RxProgressBars.fadeInOnEmission(loadingIndicator))
                  .observeOn(Schedulers.io())
                  .switchMap(query ->
                          Observable.just(query)
                                    .filter(Lambdas::isNotNull)
                                    .map(String::trim)
                                    .flatMap(presenter::getResults))
                  .observeOn(AndroidSchedulers.mainThread())
                  .compose(RxProgressBars.fadeOutWhileLoading(loadingIndicator))
                  .doOnNext(x -> {
                      // Before results are applied, each page whose searchResultsContainer is
                      // non-null is scrolled to the top. Pages whose view does not exist yet are
                      // skipped.
                      SearchResultsPagerAdapter adapter = pagerAdapter;
                      for (int i = 0; i < adapter.fragments.length; i++) {
                          SearchResultsFragment fragment = adapter.fragments[i];
                          Optional.ofNullable(fragment.searchResultsContainer).ifPresent(fragment::scrollToTop);
                      }
                  })
                  .subscribe(searchResults -> {
                      // The tuple's a, b and c parts are used as users, hashtags and tracks, in
                      // that order. The casts are raw, so element types are not checked here. The
                      // query label is read from the text box when results arrive, untrimmed.
                      final Tuple3 results = (Tuple3) searchResults;
                      final String query = searchText.getText().toString();
                      final List users = (List) results.a;
                      final List hashtags = (List) results.b;
                      final List tracks = (List) results.c;

                      // Each adapter's list is cleared, refilled and fully notified, so an empty
                      // result list empties that page.
                      final UserAdapter userAdapter = this.userAdapter;
                      userAdapter.query = query;
                      userAdapter.users.clear();
                      userAdapter.users.addAll(users);
                      userAdapter.notifyDataSetChanged();

                      final HashtagsAdapter hashtagsAdapter = this.hashtagsAdapter;
                      hashtagsAdapter.query = query;
                      hashtagsAdapter.hashtags.clear();
                      hashtagsAdapter.hashtags.addAll(hashtags);
                      hashtagsAdapter.notifyDataSetChanged();

                      final MusicAdapter musicAdapter = this.musicAdapter;
                      musicAdapter.query = query;
                      musicAdapter.tracks.clear();
                      musicAdapter.tracks.addAll(tracks);
                      musicAdapter.notifyDataSetChanged();
                  });

        // Hide the keyboard when the search action is pressed
        RxTextView.editorActions(searchText)
                  .compose(RxLifecycle.bindActivity(lifecycleSubject))
                  .observeOn(AndroidSchedulers.mainThread())
                  .filter(id -> id == EditorInfo.IME_ACTION_SEARCH)
                  .subscribe(x -> KeyboardUtil.hideKeyboard(searchText));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before super.onBackPressed, which may finish the activity.
        KeyboardUtil.hideKeyboard(searchText);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog still shown when the screen pauses, such as one tied to the
        // login flow.
        hideLoadingDialog();
    }

    /**
     * A fixed three-page adapter whose fragments are created once, in the constructor, and then
     * returned by getItem. Its refreshSignal merges the refresh relays of the three fragments.
     */
    public class SearchResultsPagerAdapter extends FragmentPagerAdapter {
        private final int usersPosition = 0;
        private final int hashtagsPosition = 1;
        private final int musicPosition = 2;
        /**
         * Indexed by the three position constants 0, 1 and 2, so fragments and titles stay aligned
         * with the tab order.
         */
        SearchResultsFragment[] fragments = new SearchResultsFragment[3];
        private CharSequence[] titles = new CharSequence[3];
        /**
         * Assigned in the constructor, so it is non-null once the adapter exists, which onCreate
         * relies on when merging it into the search stream.
         */
        Observable<Void> refreshSignal;

        public SearchResultsPagerAdapter(FragmentManager fm) {
            super(fm);
            SearchResultsFragment usersFragment = SearchResultsFragment.newInstance();
            // Reads the enclosing activity's adapter fields, so they must already be set.
            usersFragment.setAdapter(SearchActivity.this.userAdapter);
            fragments[usersPosition] = usersFragment;
            // Titles are upper-cased here and become the tab labels when setupWithViewPager builds
            // the tabs.
            titles[usersPosition] = getString(R.string.fg_string_users).toUpperCase();

            SearchResultsFragment hashtagsFragment = SearchResultsFragment.newInstance();
            hashtagsFragment.setAdapter(SearchActivity.this.hashtagsAdapter);
            fragments[hashtagsPosition] = hashtagsFragment;
            titles[hashtagsPosition] = getString(R.string.fg_string_hashtags).toUpperCase();

            SearchResultsFragment musicFragment = SearchResultsFragment.newInstance();
            musicFragment.setAdapter(SearchActivity.this.musicAdapter);
            fragments[musicPosition] = musicFragment;
            titles[musicPosition] = getString(R.string.fg_string_music).toUpperCase();

            // A refresh from any of the three pages triggers one re-search that updates all three
            // pages.
            refreshSignal = Observable.merge(usersFragment.refreshRelay,
                                         hashtagsFragment.refreshRelay,
                                         musicFragment.refreshRelay);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance for the position, so positions outside 0 to 2 throw
            // ArrayIndexOutOfBoundsException.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Always 3, the array's length.
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
