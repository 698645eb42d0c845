/*
 * Feeds a three-column staggered profile grid: position 0 is always a header, followed by either
 * one row per item of the selected tab (public, hidden or liked) or a single empty-state row.
 * Server lists (publicFlipagrams, hiddenFlipagrams, likedFlipagrams) and local uploads
 * (creationFlipagrams) are merged into wrapper lists by the rebuild methods, and getCurrentItems
 * picks the list matching visibleData. Adapter positions map to list indices minus one because of
 * the header. User actions leave through subjects and relays (follow, unfollow, follow request,
 * tab change, refresh, storage permission) for the host to subscribe to. The active tab's raw list
 * is pushed to feedContext so the detail view pages through the same tab.
 */
package com.dalviza.melribex.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.creation.FeedItemWrappers;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.feed.FeedContext;
import com.dalviza.melribex.feed.MelribexDetailStartOptions;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.feed.StaggeredGridFeedContext;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.home.OrphanState;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.MetricsEventConstant;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRemovedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.user.FollowUserButtonView;
import com.dalviza.melribex.user.UserProfileHeaderView;
import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.PreloadVideoBaseAdapter;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.CustomizeBottomDialog;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class ProfileAdapter extends PreloadVideoBaseAdapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadModelProvider, ListPreloader.PreloadSizeProvider {
    /**
     * Raw hidden melribexes from the server, filled by the host. It is the source for
     * rebuildHiddenItems and is what feedContext receives while the hidden tab is shown.
     */
    public final List<Melribex> hiddenFlipagrams = new ArrayList();
    /**
     * Raw liked melribexes, assigned at the end of the constructor. rebuildLikedItems wraps them
     * one to one.
     */
    public final List<Melribex> likedFlipagrams;
    /**
     * Detail-view context whose findPosition looks ids up in the current tab's wrapper list.
     */
    final FeedContext feedContext;
    /**
     * Decides, together with the user's visibility, whether the empty-state row shows LOADING or a
     * final empty style. setDataLoaded compares against it before overwriting it.
     */
    public boolean dataLoaded = false;
    final RxBaseFeedActivity activity;
    /**
     * Profile owner. It may be null before loading, and the empty-state logic then keeps the
     * LOADING style until dataLoaded is set.
     */
    User user;
    /**
     * Emits the user of the follow button that was tapped. The unfollow subject emits only after
     * the confirmation sheet is accepted.
     */
    PublishSubject<User> followSubject = PublishSubject.create();
    PublishSubject<User> unfollowSubject = PublishSubject.create();
    public PublishSubject<VisibleData> visibleDataSubject = PublishSubject.create();
    /**
     * Emits true from the first follow-request listener and false from the second.
     */
    PublishSubject<Boolean> pendingSubject = PublishSubject.create();
    public TrackingGlobals trackingGlobals;
    /**
     * Selected tab. It starts on the public tab and decides which wrapper list every position
     * lookup uses.
     */
    public VisibleData visibleData = VisibleData.PUBLIC_FLIPAGRAMS;
    /**
     * Local uploads. Their status places them in the public or hidden list during a rebuild, and
     * removed ids are pruned by the constructor's subscription.
     */
    public List<CreationMelribex> creationFlipagrams = new ArrayList();
    /**
     * Display lists, one per tab, each holding wrappers of either a server melribex or a local
     * upload.
     */
    public List<FeedItemWrapper> publicItems = new ArrayList();
    public List<FeedItemWrapper> hiddenItems = new ArrayList();
    List<FeedItemWrapper> likedItems = new ArrayList();
    /**
     * May stay null. The header forwards edit-profile clicks to it only if it is set before the
     * header view is created.
     */
    public PublishRelay<Void> refreshRelay;
    public PublishRelay<Void> storagePermissionRelay = PublishRelay.create();
    private final List<Melribex> publicFlipagrams = new ArrayList();
    /**
     * Set once a non-empty page arrives or setDataLoaded first sees items. resetData leaves it as
     * it is.
     */
    public boolean hasMore = false;
    private int spanCount = 3;
    /**
     * Zero until updateColumnWidth runs. It sizes the cover asset requested in getPreloadItems.
     */
    private int columnWidth = 0;
    public boolean myProfile = false;
    private RecyclerView recyclerView;

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        return null;
    }

    @Override
    public final int[] getPreloadSize(Object item, int adapterPosition, int perItemPosition) {
        return null;
    }

    /**
     * Must be built on the main thread. It binds the detail context to this adapter's lists and
     * listens for removed uploads until the activity is destroyed.
     */
    public ProfileAdapter(RxBaseFeedActivity activity, RecyclerView recyclerView) {
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.feedContext = new StaggeredGridFeedContext(recyclerView, 1) {
            @Override
            public final int findPosition(String melribexId) {
                return FeedItemWrappers.indexOfMelribexId(ProfileAdapter.this.getCurrentItems(), melribexId);
            }
        };
        // Drops every local upload whose id matches a removed melribex. It walks backward so that
        // remove() does not shift indices still to be visited. It only edits creationFlipagrams
        // and does not rebuild the item lists or notify.
        UploadCreationMelribexManager.getInstance().flipRemoved.compose(this.activity.bindUntilEvent(ActivityEvent.DESTROY)).filter(melribexId -> Lambdas.isNotNull(melribexId)).observeOn(AndroidSchedulers.mainThread()).subscribe(melribexId -> {
            for (int index = this.creationFlipagrams.size() - 1; index >= 0; index--) {
                if (melribexId.equals(this.creationFlipagrams.get(index).getId())) {
                    this.creationFlipagrams.remove(index);
                }
            }
        });
        this.likedFlipagrams = new ArrayList();
    }

    /**
     * Divides the screen width evenly across the spans, dropping any remainder. For example, 1081
     * px over 3 spans gives a 360 px column.
     */
    public final void updateColumnWidth() {
        this.spanCount = 3;
        this.columnWidth = Views.getScreenWidth(this.activity) / this.spanCount;
    }

    @Override
    public final int getItemCount() {
        int i;
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        if (getItemsOrEmpty().size() != 0) {
            i = getItemsOrEmpty().size() + 1;
        } else {
            i = 2;
        }
        return i;
    }

    /**
     * Type 0 is the header at position 0 and type 1 is a melribex row. Type 2 is the single
     * empty-state row, which appears only when the current list is empty.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (!getItemsOrEmpty().isEmpty()) {
            return 1;
        }
        return 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder headerHolder;
        if (viewType == 0) {
            UserProfileHeaderView userProfileHeaderView = new UserProfileHeaderView(this.activity);
            if (this.refreshRelay != null) {
                userProfileHeaderView.editProfileClicks.subscribe(this.refreshRelay);
            }
            userProfileHeaderView.setFollowUserButtonListener(null);
            // Uses -1 (MATCH_PARENT) for width and -2 (WRAP_CONTENT) for height, with 6dp side
            // margins and a 12dp bottom margin.
            LayoutParamsBuilder.Builder layoutParamsBuilder = LayoutParamsBuilder.newLinearParams().width(-1).height(-2);
            Context context = MelribexApplication.getContext();
            ((ViewGroup.MarginLayoutParams) layoutParamsBuilder.params).leftMargin = (int) Styles.dipToPixels(context, 6.0F);
            userProfileHeaderView.setLayoutParams(layoutParamsBuilder.rightMarginDp(6).bottomMarginDp(12).params);
            // Tab taps pass refresh=false, so only the rows under the header are replaced and the
            // header itself is not rebound.
            userProfileHeaderView.setUserProfileHeaderTabListener(new UserProfileHeaderView.UserProfileHeaderTabListener() {
                @Override
                public void onHiddenTabSelected() {
                    ProfileAdapter.this.setVisibleData(VisibleData.HIDDEN_FLIPAGRAMS, false);
                }

                @Override
                public void onFlipsTabSelected() {
                    ProfileAdapter.this.setVisibleData(VisibleData.PUBLIC_FLIPAGRAMS, false);
                }

                @Override
                public void onLikedTabSelected() {
                    ProfileAdapter.this.setVisibleData(VisibleData.LIKED_FLIPAGRAMS, false);
                }
            });
            userProfileHeaderView.setFollowUserButtonListener(new FollowUserButtonView.FollowUserButtonListener() {
                @Override
                public void onFollow(final FollowUserButtonView v) {
                    ProfileAdapter.this.followSubject.onNext(v.user);
                    MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
                    event.userId = v.user.getId();
                    event.screen = "Y";
                    event.source = "user_profile";
                    event.send();
                }

                @Override
                public void onUnfollow(final FollowUserButtonView v) {
                    CustomizeBottomDialog.showTwoLineBottomSheet(ProfileAdapter.this.activity, ProfileAdapter.this.activity.getString(R.string.fg_string_unfollow_someone, new Object[]{ProfileAdapter.this.user.getName()}), R.drawable.fg_icon_unfollow, R.drawable.fg_icon_close_black, ProfileAdapter.this.activity.getString(R.string.fg_string_unfollow), ProfileAdapter.this.activity.getString(R.string.fg_string_close), clicked -> {
                        ProfileAdapter.this.unfollowSubject.onNext(v.user);
                        MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
                        event.userId = v.user.getId();
                        event.screen = "N";
                        event.source = "user_profile";
                        event.send();
                    });
                }
            });
            userProfileHeaderView.setFoolowRequestButtonListener(clicked -> this.pendingSubject.onNext(true), clicked -> this.pendingSubject.onNext(false));
            headerHolder = new BasicViewHolder(userProfileHeaderView);
        } else if (viewType == 1) {
            // Grid cell for one melribex or upload. Its cancel taps open the upload options until
            // the activity is destroyed.
            MelribexPreviewView melribexPreviewView = new MelribexPreviewView(this.activity);
            melribexPreviewView.setTrackingGlobals(this.trackingGlobals);
            melribexPreviewView.setDefaultViewWidth(Views.getScreenWidth(this.activity) / this.spanCount);
            headerHolder = new BasicViewHolder(melribexPreviewView);
            melribexPreviewView.hideUserMetadata();
            melribexPreviewView.cancelRelay.compose(this.activity.bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showUploadOptions);
            melribexPreviewView.setShareButtons(1);
        } else {
            headerHolder = new BasicViewHolder(new NoFlipagramsView(this.activity));
        }
        return headerHolder;
    }

    /**
     * Finds the row holding this upload by a linear search over the current list for a matching
     * creationMelribex id, leaving -1 when none matches. For example, an upload at list index 2
     * gives position 2 and is removed from adapter row 3. The sheet offers discard, save to device
     * and cancel.
     */
    private void showUploadOptions(CreationMelribex melribex) {
        String melribexId = melribex.getId();
        List<FeedItemWrapper> items = getCurrentItems();
        int index = 0;
        while (true) {
            if (index >= items.size()) {
                index = -1;
                break;
            } else if (items.get(index).creationMelribex != null && items.get(index).creationMelribex.getId().equals(melribexId)) {
                break;
            } else {
                index++;
            }
        }
        final int position = index;
        BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(this.activity);
        builder.addItem(R.string.fg_string_discard_post, new View.OnClickListener() {
            public void onClick(View v) {
                // Discarding sends the metric and deletes the stored upload when it has an id. The
                // grid is updated only if the row was found.
                new UploadFailedRemovedEvent(melribex).send();
                Optional.ofNullable(melribex.getId()).ifPresent(id -> CreationFlipagrams.deleteMelribex(id));
                if (position >= 0) {
                    if (ProfileAdapter.this.visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
                        ProfileAdapter.this.publicItems.remove(position);
                    } else {
                        ProfileAdapter.this.hiddenItems.remove(position);
                    }
                    ProfileAdapter.this.notifyItemRemoved(position + 1); // +1 for the header row
                }
            }
        });
        builder.addItem(R.string.fg_string_save_to_device, new View.OnClickListener() {
            public void onClick(View v) {
                // Saving needs storage write permission. Without it the relay asks the host to
                // request the permission, and nothing is saved on this tap.
                if (PermissionHelper.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    CreationFlipagrams.saveToGallery(melribex.getId());
                    AlertDialog.Builder message = new AlertDialog.Builder(ProfileAdapter.this.activity).setMessage(R.string.fg_string_saved_to_device);
                    message.setPositiveButton(R.string.fg_string_ok, (dialog, which) -> dialog.dismiss());
                    message.show();
                    return;
                }
                ProfileAdapter.this.storagePermissionRelay.call(null);
            }
        });
        // The cancel item has no listener and only closes the sheet.
        builder.addItem(this.activity.getString(R.string.fg_string_cancel), 0, this.activity.getResources().getColor(R.color.fg_color_light_grey_text), null, null);
        builder.create().show();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 0) {
            BasicViewHolder<UserProfileHeaderView> basicViewHolder = (BasicViewHolder) holder;
            basicViewHolder.view.setUser(this.user);
            // Keeps the header's selected tab in step with visibleData, since a tab change from
            // code does not go through the tab listener.
            switch (this.visibleData) {
                case HIDDEN_FLIPAGRAMS:
                    basicViewHolder.view.selectHiddenTab();
                    break;
                case LIKED_FLIPAGRAMS:
                    basicViewHolder.view.selectLikedTab();
                    break;
                default:
                    basicViewHolder.view.selectFlipsTab();
                    break;
            }
            applyFullSpan(basicViewHolder.view);
            // The follow-request area is shown only when this user has requested to follow you.
            basicViewHolder.view.requestFollowView.setVisibility(Users.isFollowRequestedByThem(this.user) ? View.VISIBLE : View.GONE);
        } else if (getItemViewType(position) == 1) {
            final FeedItemWrapper wrapper = getItemAt(position - 1);
            final MelribexPreviewView melribexPreviewView = (MelribexPreviewView) ((BasicViewHolder) holder).view;
            melribexPreviewView.setDefaultViewWidth(Views.getScreenWidth(this.activity) / this.spanCount);
            // Taps show an offline toast when there is no connection. Rows without a server
            // melribex, such as pending uploads, do nothing on tap.
            melribexPreviewView.setMelribexWrapper(wrapper, clicked -> {
                List<FeedItemWrapper> items;
                if (!MelribexApplication.getInstance().networkMonitor.currentCondition.connected) {
                    Toasts toasts = Toasts.forResource(R.string.fg_creation_please_check_internet_connection);
                    toasts.duration = Toast.LENGTH_LONG;
                    toasts.show();
                } else if (wrapper.melribex != null) {
                    Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
                    if (ProfileAdapter.this.visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
                        items = ProfileAdapter.this.publicItems;
                    } else if (ProfileAdapter.this.visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
                        items = ProfileAdapter.this.hiddenItems;
                    } else if (ProfileAdapter.this.visibleData != VisibleData.LIKED_FLIPAGRAMS) {
                        return;
                    } else {
                        items = ProfileAdapter.this.likedItems;
                    }
                    // The bound position minus the header must still fall inside the current tab's
                    // list before the click metric is sent and the detail view opens.
                    int newPos = position - 1;
                    if (newPos >= 0 && newPos < items.size()) {
                        StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
                        MelribexClickEvent event = new MelribexClickEvent();
                        event.melribexId = wrapper.melribex.getId();
                        event.clickSource = wrapper.melribex.getSource();
                        event.send();
                        MelribexDetailStartOptions options = new MelribexDetailStartOptions(ProfileAdapter.this.feedContext);
                        // Passes the cover image so the detail screen can start from the already
                        // loaded poster.
                        options.posterAsset = melribexPreviewView.coverImage;
                        ProfileAdapter.this.activity.showDetail(wrapper.melribex, options);
                    }
                }
            });
            // Shows the orphaned overlay only for a melribex whose OrphanState exists and is
            // flagged orphaned.
            Optional.ofNullable(wrapper.melribex).map(melribex -> UploadCreationMelribexManager.getInstance().getOrphanState(melribex.getId())).filter(orphanState -> Lambdas.isNotNull(orphanState)).filter(orphanState -> orphanState.enabled).ifPresent(orphanState -> melribexPreviewView.showCreationPreview());
        } else {
            BasicViewHolder<NoFlipagramsView> noFlipagramsHolder = (BasicViewHolder) holder;
            NoFlipagramsView.NoFlipagramsStyle style = NoFlipagramsView.NoFlipagramsStyle.LOADING;
            // Stays LOADING while data is not loaded for the own, public, followed or null user. A
            // private profile you don't follow, or any profile once loaded, gets a final style.
            // The own profile gets a style per tab, public or followed users get
            // NO_USER_FLIPAGRAMS on any tab, and others get PRIVATE. For example, a private
            // unfollowed user with dataLoaded=false gets PRIVATE.
            if (this.dataLoaded || !(Users.isCurrentUser(this.user) || Users.isPublic(this.user) || Users.isFollowedByYou(this.user) || this.user == null)) {
                if (Users.isCurrentUser(this.user)) {
                    switch (this.visibleData) {
                        case HIDDEN_FLIPAGRAMS:
                            style = NoFlipagramsView.NoFlipagramsStyle.NO_HIDDEN_FLIPAGRAMS;
                            break;
                        case LIKED_FLIPAGRAMS:
                            style = NoFlipagramsView.NoFlipagramsStyle.NO_LIKED_FLIPAGRAMS;
                            break;
                        default:
                            style = NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS;
                            break;
                    }
                } else if (Users.isPublic(this.user) || Users.isFollowedByYou(this.user)) {
                    switch (this.visibleData) {
                        default:
                            style = NoFlipagramsView.NoFlipagramsStyle.NO_USER_FLIPAGRAMS;
                            break;
                    }
                } else {
                    style = NoFlipagramsView.NoFlipagramsStyle.PRIVATE;
                }
            }
            noFlipagramsHolder.view.setStyle(style);
            applyFullSpan(noFlipagramsHolder.view);
        }
    }

    /**
     * Replaces the view's layout params with full-width ones that span all grid columns.
     */
    private static void applyFullSpan(View view) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    @Nullable
    public final Uri getVideoUri(int position) {
        return Optional.of(Integer.valueOf(position)).filter(index -> position > 0).filter(index -> getItemViewType(index.intValue()) == 1).map(index -> getItemAt(index.intValue() - 1)).map(wrapper -> wrapper.melribex).map(melribex -> Flipagrams.getVideoAsset(melribex)).map(asset -> asset.getUrl()).orElse(null);
    }

    @Nullable
    final FeedItemWrapper getItemAt(int index) {
        if (index < 0) {
            return null;
        }
        if (this.visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            return this.hiddenItems.get(index);
        }
        if (this.visibleData == VisibleData.LIKED_FLIPAGRAMS) {
            return this.likedItems.get(index);
        }
        return this.publicItems.get(index);
    }

    /**
     * Clears every wrapper and raw list, but keeps creationFlipagrams and hasMore. With dataLoaded
     * false, the empty row goes back to LOADING where that applies.
     */
    public final void resetData() {
        this.dataLoaded = false;
        this.hiddenItems.clear();
        this.publicItems.clear();
        this.likedItems.clear();
        this.publicFlipagrams.clear();
        this.hiddenFlipagrams.clear();
        this.likedFlipagrams.clear();
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        notifyDataSetChanged();
    }

    /**
     * Ignores calls that name a tab other than the visible one. It notifies when the loaded flag
     * changes, or the first time items exist while hasMore is false. The old dataLoaded value is
     * read before it is overwritten at the end.
     */
    public final void setDataLoaded(boolean dataLoaded, VisibleData visibleData) {
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        if (this.visibleData == visibleData) {
            List<FeedItemWrapper> currentItems = getCurrentItems();
            if (getItemCount() == 0 || this.dataLoaded != dataLoaded) {
                notifyDataSetChanged();
            } else if (!this.hasMore && currentItems != null && currentItems.size() > 0) {
                this.hasMore = true;
                notifyDataSetChanged();
            }
            if (this.recyclerView != null) {
                // This cast requires the RecyclerView to use a
                // MelribexStaggeredGridLayoutManager. The array has one slot per span, and the
                // largest value is recorded for impression metrics. For example, slots {4, 7, 5}
                // record 7.
                MelribexStaggeredGridLayoutManager layoutManager = (MelribexStaggeredGridLayoutManager) this.recyclerView.getLayoutManager();
                int[] firstVisibleItems = layoutManager.findLastVisibleItemPositions(new int[this.spanCount]);
                int largestPosition = firstVisibleItems[0];
                for (int visiblePosition : firstVisibleItems) {
                    largestPosition = Math.max(largestPosition, visiblePosition);
                }
                StaggeredFeedGridImpressionMetricsHelper.getInstance().recordPosition(largestPosition);
            }
            this.dataLoaded = dataLoaded;
        }
    }

    /**
     * Returns the live list rather than a copy, so removing from it changes the adapter's data.
     */
    public final List<FeedItemWrapper> getCurrentItems() {
        if (this.visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            return this.hiddenItems;
        }
        if (this.visibleData == VisibleData.LIKED_FLIPAGRAMS) {
            return this.likedItems;
        }
        return this.publicItems;
    }

    /**
     * The item lists are public and reassignable, so a null list is treated as empty rather than
     * failing in getItemCount.
     */
    private List<FeedItemWrapper> getItemsOrEmpty() {
        List<FeedItemWrapper> currentItems = getCurrentItems();
        if (currentItems == null) {
            currentItems = Collections.emptyList();
        }
        return currentItems;
    }

    /**
     * Does nothing when the tab is unchanged. Otherwise it closes impressions under the new tab's
     * label ("Flips", "Hidden" or "Liked"), switches the tab and rebinds rows. It then publishes
     * the new tab and hands its raw melribex list to feedContext, so the detail view pages
     * through the same tab.
     */
    public final void setVisibleData(VisibleData newData, boolean refresh) {
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        if (this.visibleData != newData) {
            String sectionString = "Flips";
            if (newData == VisibleData.HIDDEN_FLIPAGRAMS) {
                sectionString = "Hidden";
            } else if (newData == VisibleData.LIKED_FLIPAGRAMS) {
                sectionString = "Liked";
            }
            StaggeredFeedGridImpressionMetricsHelper.getInstance().finishImpressions(sectionString);
            // Taken before switching because getItemCount reads the new tab afterwards. For
            // example, leaving 10 items removes 10 rows from position 1, and entering an empty tab
            // inserts 1 empty-state row.
            final int oldItemCount = getItemCount();
            this.visibleData = newData;
            if (refresh) {
                Log.d("FG/ProfileAdapter", "Update header notifydatasetchanged");
                notifyDataSetChanged();
            } else {
                Log.d("FG/ProfileAdapter", "Don't update header notifyItemRangeRemoved: 1 to " + (oldItemCount - 1) + ", notifyItemRangeInserted: 1 to " + (getItemCount() - 1));
                notifyItemRangeRemoved(1, oldItemCount - 1);
                notifyItemRangeInserted(1, getItemCount() - 1);
            }
            this.visibleDataSubject.onNext(this.visibleData);
            switch (this.visibleData) {
                case HIDDEN_FLIPAGRAMS:
                    this.feedContext.getFlipagramsRelay().call(this.hiddenFlipagrams);
                    return;
                case LIKED_FLIPAGRAMS:
                    this.feedContext.getFlipagramsRelay().call(this.likedFlipagrams);
                    return;
                default:
                    this.feedContext.getFlipagramsRelay().call(this.publicFlipagrams);
                    return;
            }
        }
    }

    /**
     * Rebinds positions 0 and 1, the header and the first row. The first row may be the
     * empty-state row, whose style depends on the user.
     */
    public final void setUser(User user) {
        Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
        this.user = user;
        Log.d("FG/ProfileAdapter", "SetUser notifyItemRangeChanged");
        notifyItemRangeChanged(0, 2);
    }

    /**
     * Ignores a null page. Tags the page's metrics source, marks data loaded when no public list
     * was held, and sets hasMore when the page is non-empty. Other users' lists go through
     * Flipagrams.removeDuplicates, while your own is kept as given. The raw public list is then
     * replaced and the display list rebuilt.
     */
    public final void setFlipagrams(PaginatedData<Melribex> fragmentData) {
        if (fragmentData != null) {
            trackPaginatedData(fragmentData);
            List<Melribex> currentFlipagrams = this.publicFlipagrams;
            if (currentFlipagrams.size() == 0 || currentFlipagrams.equals(fragmentData)) {
                this.dataLoaded = true;
            }
            if (fragmentData.size() > 0) {
                this.hasMore = true;
            }
            this.publicFlipagrams.clear();
            List<Melribex> flipagrams = fragmentData.data;
            if (!Users.isCurrentUser(this.user)) {
                flipagrams = Flipagrams.removeDuplicates(fragmentData.data);
            }
            for (Melribex melribex : flipagrams) {
                this.publicFlipagrams.add(melribex);
            }
            rebuildPublicItems();
        }
    }

    /**
     * Rebuilds the public display list in two passes. First, local uploads whose status is PUBLIC
     * go at the front in creationFlipagrams order, and each upload's index is stored in its
     * OrphanState. Then, a server melribex whose id has an OrphanState is inserted at that stored
     * index, and any other is appended. Only the visible tab triggers a notify and a feedContext
     * update.
     */
    public final void rebuildPublicItems() {
        this.publicItems.clear();
        UploadCreationMelribexManager orphanStateManager = UploadCreationMelribexManager.getInstance();
        for (CreationMelribex creationMelribex : this.creationFlipagrams) {
            if (creationMelribex.getStatus().equals(MelribexStatus.PUBLIC)) {
                this.publicItems.add(new FeedItemWrapper(null, creationMelribex));
                // Remember where the pending upload sits in the public list.
                int index = this.publicItems.size() - 1;
                String key = creationMelribex.getId();
                if (orphanStateManager.orphanStates.containsKey(key)) {
                    orphanStateManager.orphanStates.get(key).publicPosition = index;
                } else {
                    OrphanState orphanState = new OrphanState();
                    orphanState.publicPosition = index;
                    orphanStateManager.orphanStates.put(key, orphanState);
                }
            }
        }
        for (Melribex melribex : this.publicFlipagrams) {
            // Only a melribex with a stored OrphanState is placed at a fixed slot.
            if (orphanStateManager.hasOrphanState(melribex.getId()) && orphanStateManager.getOrphanState(melribex.getId()) != null) {
                int storedPosition = orphanStateManager.getOrphanState(melribex.getId()).publicPosition;
                List<FeedItemWrapper> list = this.publicItems;
                // Clamps the stored position so add() cannot throw. For example, with 2 pending
                // rows and a stored publicPosition of 5, the melribex is added at index 2, which
                // is the end of the list.
                if (storedPosition >= this.publicItems.size()) {
                    storedPosition = this.publicItems.size();
                }
                list.add(storedPosition, new FeedItemWrapper(melribex, null));
            } else {
                this.publicItems.add(new FeedItemWrapper(melribex, null));
            }
        }
        // Rebuilding a hidden tab's list does not disturb the visible grid. Only the tab on screen
        // is notified and sent to feedContext.
        if (this.visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
            notifyDataSetChanged();
            this.feedContext.getFlipagramsRelay().call(this.publicFlipagrams);
        }
    }

    /**
     * Mirrors rebuildPublicItems for uploads with HIDDEN status, storing hiddenPosition. One
     * OrphanState can therefore hold both a public and a hidden slot.
     */
    public final void rebuildHiddenItems() {
        this.hiddenItems.clear();
        UploadCreationMelribexManager orphanStateManager = UploadCreationMelribexManager.getInstance();
        for (CreationMelribex creationMelribex : this.creationFlipagrams) {
            if (creationMelribex.getStatus().equals(MelribexStatus.HIDDEN)) {
                this.hiddenItems.add(new FeedItemWrapper(null, creationMelribex));
                // Remember where the pending upload sits in the hidden list.
                int index = this.hiddenItems.size() - 1;
                String key = creationMelribex.getId();
                if (orphanStateManager.orphanStates.containsKey(key)) {
                    orphanStateManager.orphanStates.get(key).hiddenPosition = index;
                } else {
                    OrphanState orphanState = new OrphanState();
                    orphanState.hiddenPosition = index;
                    orphanStateManager.orphanStates.put(key, orphanState);
                }
            }
        }
        // Same placement rule as the public list, but using hiddenPosition, so a melribex keeps
        // the slot of its pending upload within the hidden tab.
        for (Melribex melribex : this.hiddenFlipagrams) {
            if (orphanStateManager.hasOrphanState(melribex.getId()) && orphanStateManager.getOrphanState(melribex.getId()) != null) {
                int storedPosition = orphanStateManager.getOrphanState(melribex.getId()).hiddenPosition;
                List<FeedItemWrapper> list = this.hiddenItems;
                if (storedPosition >= this.hiddenItems.size()) {
                    storedPosition = this.hiddenItems.size();
                }
                list.add(storedPosition, new FeedItemWrapper(melribex, null));
            } else {
                this.hiddenItems.add(new FeedItemWrapper(melribex, null));
            }
        }
        // Only the tab on screen is notified and sent to feedContext.
        if (this.visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            notifyDataSetChanged();
            this.feedContext.getFlipagramsRelay().call(this.hiddenFlipagrams);
        }
    }

    public final void rebuildLikedItems() {
        // Liked items never include local uploads or placements from OrphanState. Each liked
        // melribex is wrapped in the order given.
        this.likedItems.clear();
        for (Melribex melribex : this.likedFlipagrams) {
            this.likedItems.add(new FeedItemWrapper(melribex, null));
        }
        if (this.visibleData == VisibleData.LIKED_FLIPAGRAMS) {
            notifyDataSetChanged();
            this.feedContext.getFlipagramsRelay().call(this.likedFlipagrams);
        }
    }

    /**
     * Takes an adapter position. The header and pending uploads yield an empty list. Otherwise
     * this requests the cover asset sized for columnWidth and returns the melribex's URL.
     */
    @Override
    public final List<String> getPreloadItems(int position) {
        Log.d("FG/ProfileAdapter", "Position: " + position + " has data: " + getCurrentItems().isEmpty());
        // Position 0 is the header, and a null melribex marks a pending upload. Both return an
        // empty, mutable list.
        if (position - 1 < 0 || getCurrentItems().isEmpty() || getCurrentItems().get(position - 1).melribex == null) {
            return new ArrayList<>(0);
        }
        Melribex melribex = getCurrentItems().get(position - 1).melribex;
        if (melribex != null) {
            Asset coverAsset = Flipagrams.getCoverAsset(melribex, this.columnWidth);
            if (coverAsset != null) {
                // Starts loading the cover into Glide's cache without waiting for it. This runs
                // each time the position is asked for.
                GlideApp.with(this.activity).asBitmap().load(coverAsset.getUrl()).preload();
            }
        }
        return Collections.singletonList(melribex.getUrl().toString());
    }

    /**
     * Tags each melribex page with "my_profile" or "other_profile" depending on myProfile, before
     * it is stored.
     */
    public final void trackPaginatedData(PaginatedData<Melribex> data) {
        if (this.myProfile) {
            MetricsEventConstant.applySource(data, "my_profile");
        } else {
            MetricsEventConstant.applySource(data, "other_profile");
        }
    }

    /**
     * Tab selector. The code compares values with == or switch and never relies on their order.
     */
    public enum VisibleData {
        PUBLIC_FLIPAGRAMS,
        LIKED_FLIPAGRAMS,
        HIDDEN_FLIPAGRAMS
    }
}
