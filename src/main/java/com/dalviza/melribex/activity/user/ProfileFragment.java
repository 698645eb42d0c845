/*
 * Shows one user's profile: a ProfileView header above a paged ListView of that user's melribex
 * items, with pull-to-refresh, share and copy-link menu actions, and a one-time tooltip. onResume
 * decides whose profile it is. The own profile is bound from Session2 at once, while other users
 * are fetched by id or name and handled by listeners. Pages are requested through MelribexLoader
 * with a cursor. The result arrives in the MelribexPageEvent handler, which updates the adapter,
 * nextPageCursor and hasMorePages. Almost every change ends in updateEmptyState, which picks the
 * placeholder text, the spinner and the first-launch toast from this shared state.
 */
package com.dalviza.melribex.activity.user;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviza.melribex.ActionBarSubtitle;
import com.dalviza.melribex.ActionBarTitle;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.engine.ApiException;
import com.dalviza.melribex.engine.ApiRequest;
import com.dalviza.melribex.engine.MelribexRepository;
import com.dalviza.melribex.fragment.BaseFragment;
import com.dalviza.melribex.fragment.Refreshable;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.request.api.UserByIdRequest;
import com.dalviza.melribex.request.api.UserByNameRequest;
import com.dalviza.melribex.service.DownloadEvent;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.CurrentUserChangedEvent;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.EventFilter;
import com.dalviza.melribex.util.EventUtils;
import com.dalviza.melribex.util.MelribexDeletedEvent;
import com.dalviza.melribex.util.MelribexListUpdater;
import com.dalviza.melribex.util.MelribexStateChangedEvent;
import com.dalviza.melribex.util.MelribexUpdatedEvent;
import com.dalviza.melribex.util.Ids;
import com.dalviza.melribex.util.LoggedOutEvent;
import com.dalviza.melribex.util.PostEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Session2;
import com.dalviza.melribex.util.SessionChangedEvent;
import com.dalviza.melribex.util.UploadEvent;
import com.dalviza.melribex.view.MelribexAdapter;
import com.dalviza.melribex.view.detail.ViewLifecycleListener;
import com.dalviza.melribex.view.profile.ProfileHeaderAdapter;
import com.dalviza.melribex.view.profile.ProfileView;
import com.dalviza.melribex.widget.MelribexVideoView;

import java.util.Arrays;

public class ProfileFragment extends BaseFragment implements Refreshable {
    /**
     * The onEventMainThread methods below follow the greenrobot EventBus naming for handlers run
     * on the main thread. The bus is handed this fragment in onResume and again in onPause.
     */
    private de.greenrobot.event.EventBus eventBus = MelribexApplication.getInstance().getEventBus();
    private MelribexRepository requestQueue = MelribexRepository.getInstance();

    private MelribexAdapter<Melribex> melribexAdapter;

    /* package */ ViewLifecycleListener viewLifecycle;
    /* package */ User user;

    /* package */ MelribexLoader melribexLoader = null;
    /* package */ boolean isMyProfile;

    private ProfileHeaderAdapter profileHeaderAdapter;

    private ProfileView profileView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /* package */ ListView melribexList;
    /* package */ TextView emptyView;
    private ViewGroup firstLaunchToastLayout;

    /* package */ PopupWindow tooltipPopup;
    /* package */ View hiddenFlipagramsView;

    private EventFilter<UploadEvent> uploadEventFilter = new EventFilter<UploadEvent>();
    private EventFilter<DownloadEvent> serviceEventFilter = new EventFilter<DownloadEvent>();

    /**
     * Holds the cursor from the last MelribexPageEvent. A null cursor asks for the first page,
     * which is what reloadFlipagrams passes. hasMorePages is set to true in onCreateView, so
     * updateEmptyState shows no "no posts" text before any page has arrived.
     */
    String nextPageCursor;
    /* package */ boolean hasMorePages;
    /* package */ boolean isPrivateProfile = false;

    /* package */ final void onUserLoadFailed(Throwable error, String username) {
        // The fragment may already be detached when the request fails, and then nothing is shown.
        // A 404 ApiException means the name matched no user, so it gets an alert naming the
        // username. Any other error, API or not, gets the generic network toast.
        if (getActivity() != null) {
            if (ApiException.class.isAssignableFrom(error.getClass())
                    && ApiException.class.cast(error).getStatusCode() == 404) {
                DialogUtils.showAlert(getActivity(), null,
                        getString(R.string.fg_string_err_x_username_is_invalid, username), new InvalidUserDialogListener(this));
            } else {
                Toast.makeText(getActivity(), R.string.fg_string_error_network, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* package */ final void loadNextPage() {
        // Does nothing before a user is bound, or after a page has reported that there are no more
        // pages.
        if (this.user != null && this.hasMorePages) {
            this.melribexLoader.load(this.user, this.nextPageCursor, "PUBLIC");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // These helpers get the fragment and its activity in onCreate, before any view exists, so
        // they must not touch views when they are built.
        this.viewLifecycle = new ProfileHeaderListener(this, getActivity());
        this.profileHeaderAdapter = new ProfileHeaderPresenter(this, getActivity());
        this.melribexAdapter = new MelribexAdapterFactory(this, Melribex.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile, container, false);

        // getArguments() must be non-null here. Every instance needs an arguments bundle, at least
        // for EXTRA_MY_PROFILE.
        this.isMyProfile = getArguments().getBoolean("EXTRA_MY_PROFILE");

        // A fresh loader and a reset paging state are made on every view creation, so a recreated
        // view starts from the first page.
        this.melribexLoader = new MelribexLoader();
        this.nextPageCursor = null;
        this.hasMorePages = true;

        // Both views are inflated with no parent, so they are not yet part of the layout when this
        // method returns.
        this.emptyView = (TextView) inflater.inflate(R.layout.layout_empty_flipagrams_list, null, false);
        this.hiddenFlipagramsView = inflater.inflate(R.layout.layout_view_hidden_flipagrams, null, false);

        this.swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);

        this.profileView = new ProfileView(getActivity());
        profileView.setHeaderListener(this.profileHeaderAdapter);
        profileView.setEnabled(false);

        this.melribexList = (ListView) layout.findViewById(R.id.melribexList);
        // The header is added before setAdapter. Older ListView versions reject addHeaderView once
        // an adapter is set.
        this.melribexList.addHeaderView(this.profileView);
        this.melribexList.setAdapter(this.melribexAdapter);

        this.firstLaunchToastLayout = (ViewGroup) layout.findViewById(R.id.firstLaunchToastLayout);
        // Starts hidden. Only updateEmptyState makes it visible, on an own profile with zero
        // posts.
        this.firstLaunchToastLayout.setVisibility(View.GONE);

        this.tooltipPopup = new PopupWindow(getActivity());
        this.tooltipPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.tooltipPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = inflater.inflate(R.layout.layout_hidden_melribex_tooltip, null, false);
        this.tooltipPopup.setContentView(contentView);
        this.tooltipPopup.setTouchable(true);
        this.tooltipPopup.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        this.tooltipPopup.setTouchInterceptor(new TouchInterceptor(this));

        Ids.setOnClickListener(this.hiddenFlipagramsView, new HiddenFlipagramsClickListener(this));
        this.swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));

        updateEmptyState();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Melribex/ProfileFragment", "onResume");

        this.viewLifecycle.resume();
        // The header is clickable only while a user is bound. bindUser updates this again whenever
        // the user changes.
        profileView.setEnabled(this.user != null);

        String extraUserId = getArguments().getString("EXTRA_USER_ID");
        String extraUserName = getArguments().getString("EXTRA_USER_NAME");

        // Own profile: bound at once from the session, or cleared when logged out. Other profiles:
        // fetched in the background, with the id taking priority over the name. The listeners
        // receive the result later, so this.user can still be null on the first resume.
        if (this.isMyProfile) {
            if (Session2.getInstance().isLoggedIn()) {
                bindUser(Session2.getInstance().getUser());
            } else {
                // Sets view to the empty state.
                bindUser(null);
            }
        } else {
            if (extraUserId != null) {
                this.requestQueue.enqueue((ApiRequest) new UserByIdRequest(extraUserId)
                        .withListener(new UserLoadListener(this, extraUserId)));
            } else if (extraUserName != null) {
                this.requestQueue.enqueue((ApiRequest) new UserByNameRequest(extraUserName)
                        .withListener(new UsernameLoadListener(this, extraUserName)));
            } else {
                // Having neither id nor name is logged, not thrown, so the screen stays open with
                // nothing bound.
                MelribexApplication.logException(new java.lang.IllegalArgumentException("userId and userName can't both be null"));
            }
        }

        this.eventBus.b(this);

        // Reloads when the list is empty, or on the own profile when only one row is left, which
        // matches the row the upload handler keeps at the end. If no user is bound yet,
        // reloadFlipagrams does nothing.
        if (this.melribexAdapter.isEmpty() == true ||
                (this.melribexAdapter.getCount() == 1 && this.isMyProfile == true)) {
            reloadFlipagrams();
        }

        updateEmptyState();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.viewLifecycle.pause();
        this.eventBus.c(this);

        // Stops any playing video so playback does not go on behind a paused screen.
        MelribexVideoView.stopAll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.melribexAdapter.notifyDataSetChanged();

        MelribexVideoView.stopAll();

        View popupAnchor = getView();
        // The tooltip is shown at most once. It is dismissed when the view is gone, the fragment
        // is hidden, or the preference is already set. Otherwise showing waits for the next layout
        // pass, and the preference is written straight away so later calls dismiss it.
        if (popupAnchor == null || hidden == true || Prefs.getBoolean("fg_has_seen_hidden_tooltop", false)) {
            this.tooltipPopup.dismiss();
        } else {
            popupAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, popupAnchor));
            Prefs.setHasSeenHiddenTooltip(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share_profile:
                // With no user bound there is nothing to share, but the item still counts as
                // handled.
                if (this.user == null) {
                    return true;
                }

                Analytics.trackAction("Sharing", "ShareProfile");

                // The link is the preference base plus "/" plus the username. For example, a base
                // "B" and a username "ann" give "B/ann".
                String profileUrl = Prefs.getProfileUrlBase() + "/" + this.user.getUsername();
                String message;
                // The own profile uses the "follow me" text, while other users get a text that
                // also includes their display name.
                if (this.user.isMe()) {
                    message = getString(R.string.fg_string_follow_me, profileUrl);
                } else {
                    message = getString(R.string.fg_string_follow_user, this.user.getName(), profileUrl);
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TITLE, message)
                        .putExtra(Intent.EXTRA_TEXT, message)
                        .setType("text/plain");

                startActivity(intent);

                return true;
            case R.id.menu_item_find_friends:
                Analytics.trackEvent("ActionBar", "FindFriends", "Profile");
                // Follow-friends is opened only when the preference enables it. Otherwise the
                // suggested-users screen is the fallback.
                if (Prefs.isFollowFriendsEnabled() == true) {
                    FollowFriendsActivity.a(getActivity(), false, "ActionBar - Profile");
                } else {
                    SuggestedUsersActivity.a(getActivity());
                }

                return true;
            case R.id.menu_item_copy_profile_link:
                // Like share, copy needs a bound user. Without one it does nothing and still
                // reports the item as handled.
                if (this.user == null) {
                    return true;
                }

                String profileLink = Prefs.getProfileUrlBase() + "/" + this.user.getUsername();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("profileLink", profileLink);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), R.string.fg_string_copy_share_link_successfully, Toast.LENGTH_SHORT).show();

                return true;
            case R.id.menu_item_refresh:
                Analytics.trackEvent("ActionBar", "Refresh", "Home");
                reloadFlipagrams();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void scrollToTop() {
        this.melribexList.smoothScrollToPosition(0);
    }

    /**
     * Binds the user to the header and the action bar, and reloads the flipagrams
     * when a different user is bound.
     */
    private void bindUser(User user) {
        // A reload happens only when both the old and the new user exist and their ids differ.
        // Binding the first user, or clearing to null, does not reload from here; in that case the
        // first load comes from onResume. For example, old id "7" and new id "7" just refresh the
        // header.
        boolean userChanged = this.user != null && user != null && !this.user.getId().equals(user.getId());
        this.user = user;

        profileView.setUser(user);
        profileView.setEnabled(this.user != null);

        // Class.cast lets a null activity through, but a host that is not a BaseActivity throws
        // here. The title is set to the username only outside MainActivity.
        BaseActivity baseActivity = BaseActivity.class.cast(getActivity());
        if (baseActivity != null && user != null && !(baseActivity instanceof MainActivity)) {
            baseActivity.setActionBarStyle(ActionBarSubtitle.NONE, ActionBarTitle.TEXT);
            baseActivity.setTitle(user.getUsername());
        }

        if (userChanged == true) {
            reloadFlipagrams();
        }
    }

    final void reloadFlipagrams() {
        if (this.user != null) {
            // Clears the list before asking for the first page with a null cursor, so the new page
            // replaces the old items rather than adding to them.
            this.melribexAdapter.clearItems();
            // The session user is refreshed too, so counts such as the melribex total follow the
            // reload.
            Session2.getInstance().refreshUser();
            this.melribexLoader.load(user, null, "PUBLIC");
            // Called right after the request starts, so that while the loader is busy the spinner
            // and the loading text can show.
            updateEmptyState();
        }
    }

    final void updateEmptyState() {
        // Does nothing until a user is bound or once the fragment is detached. The branches are
        // checked in order, and the first match wins.
        if (isDetached() || this.user == null) {
            return;
        }

        this.profileView.setUser(this.user);

        Resources resources = MelribexApplication.getContext().getResources();

        // On the own profile, up to one adapter row still counts as "no posts" once paging is
        // finished.
        if (this.isMyProfile && this.hasMorePages == false && this.melribexAdapter.getCount() <= 1) {
            this.emptyView.setText(resources.getString(R.string.fg_string_you_havent_posted_any_flipagrams_yet));
            this.emptyView.setVisibility(View.VISIBLE);
            // The empty-list text can appear while the user's count is above zero, for example
            // when all items are hidden. In that case the first-launch toast stays hidden.
            if (this.user.getCounts().getFlipagrams() > 0) {
                // User has at least 1 Melribex
                this.firstLaunchToastLayout.setVisibility(View.GONE);
            } else {
                // User has zero Flipagrams
                this.firstLaunchToastLayout.setVisibility(Prefs.getBoolean("fg_has_clicked_fab", false) == false ? View.VISIBLE : View.GONE);
            }
        } else if (!this.isMyProfile && this.isPrivateProfile) {
            this.emptyView.setText(resources.getString(R.string.fg_string_this_user_is_private));
            this.emptyView.setVisibility(View.VISIBLE);
            this.firstLaunchToastLayout.setVisibility(View.GONE);
            Drawable lock = getActivity().getResources().getDrawable(R.drawable.fg_ic_lock);
            int lockDimension = DrawableUtils.dpToPx(48);
            lock.setBounds(0, 0, lockDimension, lockDimension);
            this.emptyView.setCompoundDrawables(null, lock, null, null);
        } else if (!this.isMyProfile && this.hasMorePages == false && this.melribexAdapter.isEmpty()) {
            this.emptyView.setText(resources.getString(R.string.fg_string_this_user_has_no_posts));
            this.emptyView.setVisibility(View.VISIBLE);
            this.firstLaunchToastLayout.setVisibility(View.GONE);
        } else if (this.melribexLoader.isLoading() == true) {
            this.swipeRefreshLayout.setRefreshing(true);
            this.emptyView.setText(resources.getString(R.string.fg_string_loading));
            this.emptyView.setVisibility(View.VISIBLE);
            this.firstLaunchToastLayout.setVisibility(View.GONE);
        } else {
            this.emptyView.setText("");
            this.emptyView.setVisibility(View.GONE);
            this.firstLaunchToastLayout.setVisibility(View.GONE);
        }
    }

    /*
     * Event handlers
     */

    public void onEventMainThread(SessionChangedEvent event) {
        // Only the own profile reacts, because only its content follows the session.
        if (this.isMyProfile) {
            reloadFlipagrams();
            Session2.getInstance().refreshUser();
        }
    }

    public void onEventMainThread(MelribexDeletedEvent event) {
        // Deletions come from the own profile, so other profiles ignore them. The session user is
        // refreshed so counts follow.
        if (this.isMyProfile) {
            this.melribexAdapter.removeItem(event.melribex);
            Session2.getInstance().refreshUser();
        }
    }

    public void onEventMainThread(UserFlipagramsChangedEvent event) {
        // The event is ignored unless it is for the user currently shown.
        if (this.user != null && event.userId.equals(this.user.getId())) {
            updateEmptyState();
        }
    }

    public void onEventMainThread(ProfileErrorEvent event) {
        // The event is skipped only when both ids are known and differ. An error without a userId
        // applies to whichever profile is showing.
        if (this.user != null && event.userId != null && !event.userId.equals(this.user.getId())) {
            return;
        }

        this.swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getActivity(), getString(R.string.fg_string_error_network), Toast.LENGTH_LONG).show();
        updateEmptyState();
    }

    public void onEventMainThread(ProfileLoadedEvent event) {
        if ((this.user != null) && (event.user != null) && !event.user.getId().equals(this.user.getId())) {
            return;
        }

        this.swipeRefreshLayout.setRefreshing(false);
        // The profile counts as private when the user is private and not followed by me. A null
        // user counts as not private.
        this.isPrivateProfile = event.user != null && event.user.isPrivate() && !event.user.getRelationshipStatus().isFollowedByMe();
        updateEmptyState();
    }

    public void onEventMainThread(MelribexPageEvent event) {
        // A page for another user, for example one left from before a user change, is ignored.
        if (this.user != null && event.userId.equals(this.user.getId())) {
            this.swipeRefreshLayout.setRefreshing(false);

            // A first page replaces the list. Later pages are appended after the existing items.
            if (event.isFirstPage) {
                this.melribexAdapter.clearItems();
            }

            // The cursor and the more-pages flag come from the latest page. Once hasMore is false,
            // loadNextPage stops and the empty-state branches can match.
            this.nextPageCursor = event.nextCursor;
            this.hasMorePages = event.hasMore;
            this.melribexAdapter.addItems(event.flipagrams);

            updateEmptyState();
        }
    }

    public void onEventMainThread(LoggedOutEvent event) {
        if (this.isMyProfile == true) {
            // Only the own profile is cleared on logout, and bindUser(null) does not itself clear
            // the list.
            bindUser((User)null);
            this.melribexAdapter.clearItems();
        }
    }

    public void onEventMainThread(CurrentUserChangedEvent event) {
        if (this.isMyProfile == true) {
            // When the new user's id differs from the bound one, bindUser reloads the list.
            bindUser(event.user);
        }
    }

    public void onEventMainThread(PostEvent event) {
        // Only updates for the bound user count. Rebinding the same id refreshes the header
        // without a reload.
        if (this.user == null || !this.user.getId().equals(event.user.getId())) {
            return;
        }

        bindUser(event.user);
    }

    public void onEventMainThread(UploadEvent event) {
        if (!this.uploadEventFilter.accept(event)) {
            return;
        }

        int afterIndex;
        // On the own profile the new item goes before the last row, and elsewhere it goes at the
        // end. For example, with 3 rows the own profile uses index 2 and other profiles use index
        // 3.
        if (this.user != null && this.user.isMe()) {
            // On the own profile the last row stays at the end
            afterIndex = this.melribexAdapter.getCount() - 1;
        } else {
            afterIndex = this.melribexAdapter.getCount();
        }

        MelribexListUpdater.insert(event.melribex, this.melribexAdapter, afterIndex);
        updateEmptyState();
    }

    public void onEventMainThread(MelribexUpdatedEvent event) {
        // Applied whatever user is shown. MelribexListUpdater decides whether the item is present
        // in this adapter.
        MelribexListUpdater.update(event.melribex, this.melribexAdapter);
        updateEmptyState();
    }

    public void onEventMainThread(MelribexStateChangedEvent event) {
        // EventUtils.isRelevant decides whether the state change concerns this fragment, and other
        // events are ignored.
        if (!EventUtils.isRelevant(this, event)) {
            return;
        }

        MelribexListUpdater.update(event.melribex, this.melribexAdapter);
        updateEmptyState();
    }

    public void onEventMainThread(DownloadEvent event) {
        // A download is added only on the own profile, only once it has completed, and only if the
        // list does not already contain it. The contains check relies on Melribex equality.
        if (!this.serviceEventFilter.accept(event) ||
                !(this.isMyProfile == true) ||
                (this.melribexAdapter.isEmpty() == false && Arrays.asList(this.melribexAdapter.getItems()).contains(event.melribex) == true) ||
                !(event.completed)) {
            return;
        }

        // The download is appended at the end, and the session user is refreshed so counts follow.
        this.melribexAdapter.addItem(event.melribex);
        Session2.getInstance().refreshUser();
        updateEmptyState();
    }

    /*
     * Actions
     */

    public final void reportUser(Activity activity) {
        // Without a bound user there is nothing to report. Otherwise ReportDialogListener receives
        // the user's choice from the confirm dialog.
        if (this.user != null) {
            DialogUtils.showConfirmDialog(activity, R.string.fg_string_report_user_description, new ReportDialogListener(this, activity));
        }
    }
}
