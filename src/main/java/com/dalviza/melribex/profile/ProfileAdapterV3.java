/*
 * Drives a profile screen's grid: row 0 is a user header, followed by tiles for the visible list
 * (public or hidden) or, when that list is empty, a single empty-state row. refreshPublicItems and
 * refreshHiddenItems build the row lists by merging upload entries from creationFlipagrams with
 * published melribex, placing published ones at positions recorded in the upload manager's
 * orphanStates map. Header tab taps call setVisibleData, which swaps the list and notifies only
 * rows after the header. User actions reach the host through the public subjects and relays. The
 * manager and tile streams are bound to the host activity's DESTROY event, so context must be an
 * RxBaseActivity.
 */
package com.dalviza.melribex.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.FeedItemWrapper;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.feed.MelribexPreviewView;
import com.dalviza.melribex.feed.MelribexSaveToDeviceActivity;
import com.dalviza.melribex.feed.v2.MelribexDetailActivityV2;
import com.dalviza.melribex.home.OrphanState;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRemovedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexClickEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.user.FollowUserButtonView;
import com.dalviza.melribex.user.UserProfileHeaderView;
import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.CustomizeBottomDialog;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class ProfileAdapterV3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  implements ListPreloader.PreloadModelProvider<String>, ListPreloader.PreloadSizeProvider<String> {

  /**
   * Read only when binding the empty-state row: while false, a viewable or null user gets the
   * LOADING style instead of an empty message.
   */
  public    boolean              loaded      = false;
  /**
   * Chooses which list backs rows after the header; getVisibleItems maps HIDDEN_FLIPAGRAMS to
   * hiddenItems and every other value to publicItems.
   */
  public    VisibleData          visibleData = VisibleData.PUBLIC_FLIPAGRAMS;
  /**
   * Emits the header view's user as soon as follow is tapped, with no confirmation step.
   */
  PublishSubject<User> followUserSubject = PublishSubject.create();
  /**
   * Emits only after the unfollow bottom sheet's action is tapped, not on the first tap.
   */
  PublishSubject<User> unfollowUserSubject = PublishSubject.create();
  /**
   * Emits the new value after setVisibleData has switched lists and sent its notifications;
   * repeated calls with the same value emit nothing.
   */
  public PublishSubject<VisibleData> visibleDataSubject = PublishSubject.create();
  /**
   * Emits true or false from the header's two follow-request button listeners respectively.
   */
  PublishSubject<Boolean> followRequestSubject = PublishSubject.create();

  /**
   * Upload entries; their status decides whether the refresh methods put them in the public or
   * hidden list, and the constructor prunes them by id when the manager reports a removal.
   */
  public List<CreationMelribex> creationFlipagrams = new ArrayList<>();
  /**
   * Row lists for each tab: adapter position p shows index p - 1, since row 0 is the header.
   */
  public List<FeedItemWrapper> publicItems = new ArrayList<>();
  public List<FeedItemWrapper> hiddenItems = new ArrayList<>();
  /**
   * Fires with a null value whenever a tile menu or click needs storage write permission that is
   * not granted; the host decides how to ask.
   */
  public PublishRelay<Void> permissionDeniedRelay = PublishRelay.create();
  public PublishRelay<Void> editProfileRelay = PublishRelay.create();

  public final Context context;
  public RecyclerView recyclerView;
  /**
   * Published items merged in after upload entries by the refresh methods; the adapter only reads
   * these lists.
   */
  public final List<Melribex> publicFlipagrams = new ArrayList<>();
  public final List<Melribex> hiddenFlipagrams = new ArrayList<>();
  User user;
  public boolean pending = false;
  /**
   * Passed to Flipagrams.getCoverAsset when choosing which cover asset to prefetch in
   * getPreloadItems.
   */
  public int assetQuality = 0;
  /**
   * Divides the screen width to size each tile when a tile view is created and again on every
   * bind.
   */
  public int columnCount = 3;
  /** The width of one grid tile in pixels, set by the host from the screen width and columnCount. */
  public int itemWidth = 0;

  /**
   * Must run on the main thread, and context is cast to both Activity and RxBaseActivity, so any
   * other context type fails here.
   */
  public ProfileAdapterV3(Context context, RecyclerView recyclerView) {
    Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
    this.context = context;
    this.recyclerView = recyclerView;
    final Activity activity = (Activity) context;
    // Empty ids are filtered out and removal runs on the main thread, where creationFlipagrams is
    // read.
    UploadCreationMelribexManager.getInstance().flipRemoved.compose(((RxBaseActivity) activity).bindUntilEvent(ActivityEvent.DESTROY))
                                        .filter(o -> Lambdas.isNotEmpty(o))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(s -> {
                                          // Walks backwards so removing index i leaves the
                                          // unvisited lower indices in place, and every entry with
                                          // the matching id is dropped; publicItems and
                                          // hiddenItems keep their wrappers until a refresh method
                                          // rebuilds them.
                                          for (int i = creationFlipagrams.size() - 1; i >= 0; i--) {
                                            if ((s).equals(creationFlipagrams.get(i).getId())) {
                                              creationFlipagrams.remove(i);
                                            }
                                          }
                                        });
  }

  /**
   * For example, five visible items give 6 rows, and an empty list gives 2: the header and the
   * empty-state row.
   */
  @Override
  public int getItemCount() {
    Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
    // Header row plus the items, or header plus the empty-state row.
    return getVisibleItemsOrEmpty().size() != 0 ? getVisibleItemsOrEmpty().size()+1 : 2;
  }

  @Override
  public int getItemViewType(int position) {
    // View type 0 is the header, 1 a tile and 2 the empty-state row; with an empty list, position
    // 1 resolves to 2.
    return position == 0 ? 0 : getVisibleItemsOrEmpty().isEmpty() ? 2 : 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final RecyclerView.ViewHolder holder;
    if (viewType == 0) {
      final UserProfileHeaderView userProfileHeaderView = new UserProfileHeaderView(context);
      // Edit-profile clicks are forwarded straight into editProfileRelay for the host to handle.
      userProfileHeaderView.editProfileClicks.subscribe(editProfileRelay);
      userProfileHeaderView.setFollowUserButtonListener(null);
      // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; these linear params are replaced
      // by full-span grid params each time the header is bound.
      userProfileHeaderView.setLayoutParams(LayoutParamsBuilder.newLinearParams().width(-1).height(-2).leftMargin(Graphics.dpToPx(6)).rightMarginDp(6).bottomMarginDp(12)
                                                               .params);
      userProfileHeaderView.setUserProfileHeaderTabListener(
        new UserProfileHeaderView.UserProfileHeaderTabListener() {

          @Override public final void onFlipsTabSelected() {
            setVisibleData(VisibleData.PUBLIC_FLIPAGRAMS, false);
          }

          @Override public final void onHiddenTabSelected() {
            setVisibleData(VisibleData.HIDDEN_FLIPAGRAMS, false);
          }

          // This profile has no liked list, so the liked tab changes nothing.
          @Override public final void onLikedTabSelected() {
          }
        });
      // Follow and unfollow both send a follow metrics event tagged with the user id, the source
      // "user_profile" and a screen value differing between the two.
      userProfileHeaderView.setFollowUserButtonListener(new FollowUserButtonView.FollowUserButtonListener() {

        @Override public final void onFollow(FollowUserButtonView view) {
          followUserSubject.onNext(view.user);
          MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
          event.userId = view.user.getId();
          event.screen = "Y";
          event.source = "user_profile";
          event.send();
        }

        @Override public final void onUnfollow(final FollowUserButtonView view) {
          // The sheet title uses the adapter's user field, while the emitted value and event use
          // the button view's user.
          CustomizeBottomDialog.showTwoLineBottomSheet(context, context
                                .getString(R.string.fg_string_unfollow_someone,
                                           user.getName()),
                                R.drawable.fg_icon_unfollow, R.drawable.fg_icon_close_black,
                                context
                                  .getString(R.string.fg_string_unfollow), context
                                  .getString(R.string.fg_string_close), v -> {
                                   unfollowUserSubject.onNext(view.user);
                                   MelribexTTFollowEvent event =
                                     MelribexTTFollowEvent.create();
                                   event.userId = view.user.getId();
                                   event.screen = "N";
                                   event.source = "user_profile";
                                   event.send();
                                 });
        }
      });
      // The first listener emits true on followRequestSubject and the second emits false.
      userProfileHeaderView.setFoolowRequestButtonListener(v -> followRequestSubject.onNext(true),
                                                           v -> followRequestSubject.onNext(false));
      holder = new BasicViewHolder<UserProfileHeaderView>(userProfileHeaderView);
    } else if (viewType == 1) {
      final MelribexPreviewView melribexPreviewView = new MelribexPreviewView(context);
      // Tile width is the screen width divided by columnCount. For example, 1080 with 3 columns gives
      // 360.
      melribexPreviewView.setDefaultViewWidth(Views.getScreenWidth(((Activity) context)) / columnCount);
      holder = new BasicViewHolder<MelribexPreviewView>(melribexPreviewView);
      melribexPreviewView.hideUserMetadata();
      final Activity activity = (Activity) context;
      // A cancel on an upload tile opens a bottom sheet offering discard, save to device and a
      // plain cancel row.
      melribexPreviewView.cancelRelay.compose(((RxBaseActivity) activity).bindUntilEvent(ActivityEvent.DESTROY))
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(creationMelribex -> {
                                 final String id = creationMelribex.getId();
                                 // Looks up the tile's row by creation id in the list visible now;
                                 // index stays -1 if the entry is no longer there.
                                 List<FeedItemWrapper> list = getVisibleItems();

                                 int index = -1;
                                 for (int i = 0; i < list.size(); ++i) {
                                   if (list.get(i).creationMelribex != null && (list.get(i).creationMelribex.getId()
                                                                     .equals(id))) {
                                     index = i;
                                     break;
                                   }
                                 }

                                 // The index is fixed when the sheet opens, so the discard action
                                 // removes that slot even if the list changes while the sheet is
                                 // showing.
                                 final int position = index;

                                 final BottomSheetDialogs.Builder sheetBuilder;
                                 sheetBuilder = new BottomSheetDialogs.Builder(context);
                                 // Discard sends the failure-removed event, deletes the upload by
                                 // id when it has one, then removes the row only if it was found.
                                 sheetBuilder.addItem(R.string.fg_string_discard_post, v -> {
                                   new UploadFailedRemovedEvent(creationMelribex).send();
                                   Optional.ofNullable(creationMelribex.getId())
                                            .ifPresent(s -> CreationFlipagrams.deleteMelribex(s));
                                   if (position >= 0) {
                                     if (visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
                                       publicItems.remove(position);
                                     } else {
                                       hiddenItems.remove(position);
                                     }
                                     // Only the visible list is touched here; creationFlipagrams
                                     // still holds the entry until the manager's removal stream
                                     // prunes it.
                                     notifyItemRemoved(position + 1); // +1 for the header row
                                   }
                                 });
                                 sheetBuilder.addItem(R.string.fg_string_save_to_device, v -> {
                                   // With permission, the upload is saved by id and a confirmation
                                   // dialog shown; without it, the host is signalled instead.
                                   if (PermissionHelper.isGranted(
                                     "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                     CreationFlipagrams.saveToGallery(creationMelribex.getId());
                                     final AlertDialog.Builder builder = new AlertDialog.Builder(
                                       context).setMessage(R.string.fg_string_saved_to_device);
                                     builder.setPositiveButton(R.string.fg_string_ok,
                                               (dialog, which) -> dialog.dismiss());
                                     builder.show();
                                   } else {
                                     permissionDeniedRelay.call(null);
                                   }
                                 });
                                 // The cancel row has no icon or action and is tinted light grey,
                                 // so tapping it just closes the sheet.
                                 sheetBuilder.addItem(context.getString(R.string.fg_string_cancel), 0,
                                            context.getResources()
                                                    .getColor(R.color.fg_color_light_grey_text),
                                            null, null);
                                 sheetBuilder.create().show();
                               });
      // Tile clicks from this stream open the save-to-device screen, but only if permission is
      // granted and the network monitor reports a connection.
      melribexPreviewView.melribexClicks.compose(((RxBaseActivity) activity).bindUntilEvent(ActivityEvent.DESTROY))
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(melribex -> {
                                 if (PermissionHelper
                                       .isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                   // Saving a published melribex also needs a connection.
                                   // Otherwise an error dialog is shown.
                                   if (MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                                     MelribexSaveToDeviceActivity.start(context, melribex);
                                   } else {
                                     Dialogs.createAlertDialogByResIds(context, R.string.fg_string_no_internet_connection,
                                               R.string.fg_string_check_connection).show();
                                   }
                                 } else {
                                   permissionDeniedRelay.call(null);
                                 }
                               });
    } else {
      // View type 2 gets a NoFlipagramsView whose style is chosen at bind time.
      holder = new BasicViewHolder<NoFlipagramsView>(new NoFlipagramsView(context));
    }
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder basicViewHolder, int position) {
    // The header gets the current user and the tab matching visibleData; REFLIPS selects no tab.
    if (getItemViewType(position) == 0) {
      final BasicViewHolder<UserProfileHeaderView> viewHolder = ((BasicViewHolder) basicViewHolder);
      viewHolder.view.setUser(user);
      switch (visibleData) {
        case HIDDEN_FLIPAGRAMS:
          viewHolder.view.selectHiddenTab();
          break;
        case REFLIPS:
          break;
        default:
          viewHolder.view.selectFlipsTab();
          break;
      }
      applyFullWidthLayoutParams(viewHolder.view);
      // The follow-request view shows only when Users.isFollowRequestedByThem(user) is true for
      // this user.
      viewHolder.view.requestFollowView.setVisibility(Users.isFollowRequestedByThem(user) ? View.VISIBLE : View.GONE);
    } else if (getItemViewType(position) == 1) {
      // Any non-public value reads hiddenItems here, with p - 1 as the index.
      final FeedItemWrapper wrapper =
        visibleData == VisibleData.PUBLIC_FLIPAGRAMS ? publicItems.get(position - 1)
          : hiddenItems.get(position - 1);
      final BasicViewHolder<MelribexPreviewView> viewHolder =
        (BasicViewHolder<MelribexPreviewView>) basicViewHolder;
      final MelribexPreviewView melribexPreviewView = viewHolder.view;
      // Width is reset on every bind so a recycled view picks up the current columnCount.
      melribexPreviewView.setDefaultViewWidth(Views.getScreenWidth((Activity) context) / columnCount);
      // The click action checks connectivity first, showing a long toast when offline; upload
      // entries, whose melribex is null, do nothing.
      Action1 action = ignored -> {
        if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
          Toasts toasts = Toasts.forResource(R.string.fg_creation_please_check_internet_connection);
          toasts.duration = Toast.LENGTH_LONG;
          toasts.show();
        } else if (wrapper.melribex != null) {
          Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
          List<FeedItemWrapper> items;
          if (visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
            items = publicItems;
          } else if (visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            items = hiddenItems;
          } else {
            // Clicks are ignored for REFLIPS, which has no list of its own here.
            return;
          }
          // position is the value captured at bind time, and the detail screen opens only when it
          // still indexes inside the current list.
          if (position - 1 >= 0 && position - 1 < items.size()) {
            // Impression metrics are sent before the detail transition starts, then a click event
            // with the melribex id.
            StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(true);
            MelribexDetailActivityV2.startWithTransition(context, wrapper.melribex, melribexPreviewView.coverImage);
            MelribexClickEvent melribexClickEvent = new MelribexClickEvent();
            melribexClickEvent.melribexId = wrapper.melribex.getId();
            melribexClickEvent.send();
          }
        }
      };
      // Keeps the wrapper on the view, then shows its melribex (with the click action) or its
      // upload entry.
      melribexPreviewView.setMelribexWrapper(wrapper, action);
      // The whole chain is skipped for upload entries, where wrapper.melribex is null.
      Optional.ofNullable(wrapper.melribex)
              .map(o -> UploadCreationMelribexManager.getInstance().getOrphanState(o.getId()))
              .filter(state -> Lambdas.isOrphaned(state))
              .filter(state -> state.enabled)
              .ifPresent(ignored -> melribexPreviewView.showCreationPreview());
    } else {
      final BasicViewHolder<NoFlipagramsView> viewHolder = (BasicViewHolder) basicViewHolder;
      final NoFlipagramsView.NoFlipagramsStyle style;
      // For example, a private user not followed by you gets PRIVATE even before loading finishes,
      // because only viewable or null users see the loading style.
      if (!loaded && (Users.isCurrentUser(user) || Users.isPublic(user) || Users.isFollowedByYou(user) || user == null)) {
        style = NoFlipagramsView.NoFlipagramsStyle.LOADING;
      } else if (Users.isCurrentUser(user)) {
        switch (visibleData) {
          case HIDDEN_FLIPAGRAMS:
            style = NoFlipagramsView.NoFlipagramsStyle.NO_HIDDEN_FLIPAGRAMS;
            break;
          case REFLIPS:
            style = NoFlipagramsView.NoFlipagramsStyle.NO_REFLIPS;
            break;
          default:
            style = NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS;
            break;
        }
      } else if (Users.isPublic(user) || Users.isFollowedByYou(user)) {
        switch (visibleData) {
          case REFLIPS:
            style = NoFlipagramsView.NoFlipagramsStyle.NO_USER_REFLIPS;
            break;
          default:
            style = NoFlipagramsView.NoFlipagramsStyle.NO_USER_FLIPAGRAMS;
            break;
        }
      } else {
        style = NoFlipagramsView.NoFlipagramsStyle.PRIVATE;
      }
      viewHolder.view.setStyle(style);
      applyFullWidthLayoutParams(viewHolder.view);
    }
  }

  private static void applyFullWidthLayoutParams(View view) {
    // Used for the header and empty-state rows, which stretch across the grid.
    final StaggeredGridLayoutManager.LayoutParams params =
      new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                  ViewGroup.LayoutParams.WRAP_CONTENT);
    // setFullSpan makes StaggeredGridLayoutManager place the view across every column instead of
    // in a single span.
    params.setFullSpan(true);
    view.setLayoutParams(params);
  }

  public final List<FeedItemWrapper> getVisibleItems() {
    switch (visibleData) {
      case HIDDEN_FLIPAGRAMS:
        return hiddenItems;
      default:
        return publicItems;
    }
  }

  public final void setVisibleData(VisibleData data, boolean refresh) {
    Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
    if (visibleData != data) {
      // The label passed names the tab being switched to: "Flips" for the public list and "Hidden"
      // otherwise.
      StaggeredFeedGridImpressionMetricsHelper.getInstance().finishImpressions(data == VisibleData.PUBLIC_FLIPAGRAMS ? "Flips" : "Hidden");
      // Counted before visibleData changes, so the removed range matches the old list. For
      // example, four public items give 5 rows, so rows 1 to 4 are removed; an empty hidden list
      // then inserts one row, the empty state.
      final int oldItemCount = getItemCount();
      visibleData = data;
      if (refresh) {
        Log.d("FG/ProfileAdapter", "Update header notifydatasetchanged");
        // With refresh, the header is rebound too, reselecting its tab from visibleData.
        notifyDataSetChanged();
      } else {
        Log.d("FG/ProfileAdapter", "Don't update header notifyItemRangeRemoved: 1 to " + (oldItemCount - 1) + ", notifyItemRangeInserted: 1 to " + (getItemCount() - 1));
        // Row 0 is left out of both ranges, so the header tapped to switch tabs is not rebound.
        // The old list's rows are removed and the new list's rows inserted, so the counts follow
        // each list's size.
        notifyItemRangeRemoved(1, oldItemCount - 1);
        notifyItemRangeInserted(1, getItemCount() - 1);
      }
      visibleDataSubject.onNext(data);
    }
  }

  public final void setUser(User user) {
    Assertions.assertTrue(Looper.getMainLooper().getThread() == Thread.currentThread());
    this.user = user;
    Log.d("FG/ProfileAdapter", "SetUser notifyItemRangeChanged");
    // Rows 0 and 1 are refreshed because the header and the empty-state row (or first tile) both
    // depend on the user.
    notifyItemRangeChanged(0, 2);
  }

  /**
   * Rebuilds publicItems from scratch: PUBLIC upload entries first, in order, each recording its
   * index as publicPosition in orphanStates, creating the state if absent. Published items with an
   * orphan state are then inserted at that position, clamped to the list end; the rest are
   * appended. For example, with uploads A and B at 0 and 1, a published item whose publicPosition
   * is 5 is clamped to 2 and lands after B.
   */
  public final void refreshPublicItems() {
    publicItems.clear();
    final UploadCreationMelribexManager manager = UploadCreationMelribexManager.getInstance();
    for (CreationMelribex creationMelribex : creationFlipagrams) {
      if (creationMelribex.getStatus().equals(MelribexStatus.PUBLIC)) {
        publicItems.add(new FeedItemWrapper(null, creationMelribex));
        final int index = publicItems.size() - 1;
        final String id = creationMelribex.getId();
        if (manager.orphanStates.containsKey(id)) {
          final OrphanState orphanState = manager.orphanStates.get(id);
          orphanState.publicPosition = index;
        } else {
          final Map<String, OrphanState> orphans = manager.orphanStates;
          final OrphanState orphanState = new OrphanState();
          orphanState.publicPosition = index;
          orphans.put(id, orphanState);
        }
      }
    }
    for (Melribex melribex : publicFlipagrams) {
      if (manager.hasOrphanState(melribex.getId()) && manager.getOrphanState(melribex.getId()) != null) {
        int orphanIndex = manager.getOrphanState(melribex.getId()).publicPosition;
        if (orphanIndex >= publicItems.size()) {
          orphanIndex = publicItems.size();
        }
        // Inserting shifts every later entry right by one, so earlier inserts can move rows placed
        // before them.
        publicItems.add(orphanIndex, new FeedItemWrapper(melribex, null));
      } else {
        publicItems.add(new FeedItemWrapper(melribex, null));
      }
    }
    // A full reset is sent because entries may be inserted anywhere in the rebuilt list.
    notifyDataSetChanged();
  }

  /**
   * Mirrors refreshPublicItems for HIDDEN uploads and hiddenFlipagrams, using hiddenPosition in
   * the same orphanStates map.
   */
  public final void refreshHiddenItems() {
    hiddenItems.clear();
    final UploadCreationMelribexManager manager = UploadCreationMelribexManager.getInstance();
    for (CreationMelribex creationMelribex : creationFlipagrams) {
      if (creationMelribex.getStatus().equals(MelribexStatus.HIDDEN)) {
        hiddenItems.add(new FeedItemWrapper(null, creationMelribex));
        int index = hiddenItems.size() - 1;
        String id = creationMelribex.getId();
        if (manager.orphanStates.containsKey(id)) {
          manager.orphanStates.get(id).hiddenPosition = index;
        } else {
          Map<String, OrphanState> map = manager.orphanStates;
          OrphanState orphanState = new OrphanState();
          orphanState.hiddenPosition = index;
          map.put(id, orphanState);
        }
      }
    }
    for (Melribex melribex : hiddenFlipagrams) {
      if (manager.hasOrphanState(melribex.getId())) {
        final int orphanIndex = manager.getOrphanState(melribex.getId()).hiddenPosition;
        // Same clamp as the public list: a stored position past the end appends instead.
        hiddenItems.add(orphanIndex >= hiddenItems.size() ? hiddenItems.size() : orphanIndex,
                        new FeedItemWrapper(melribex, null));
      } else {
        hiddenItems.add(new FeedItemWrapper(melribex, null));
      }
    }
    notifyDataSetChanged();
  }



  /**
   * Splits the spacing between neighbouring columns so that gaps between tiles are full width
   * while the outer edges get none. For example, spacing 12 with 3 spans gives column 0 right 6,
   * column 1 left and right 6, column 2 left 6, so adjacent tiles sit 12 apart.
   */
  public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private       int spacing;
    private int spanCount;

    public SpacesItemDecoration(int spacing, int spanCount) {
      this.spacing = spacing;
      this.spanCount = spanCount;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
      rect.top = 0;
      rect.bottom = spacing;
      // The cast requires the RecyclerView to use StaggeredGridLayoutManager; other layout
      // managers' params fail here.
      final StaggeredGridLayoutManager.LayoutParams params =
        (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
      final int column = params.getSpanIndex();
      // With spanCount 1, column 0 takes this branch and keeps a right offset of spacing / 2.
      if (column == 0) {
        rect.left = 0;
        rect.right = spacing / 2;
      } else if (column < spanCount - 1) {
        rect.left = spacing / 2;
        rect.right = spacing / 2;
      } else {
        rect.left = spacing / 2;
        rect.right = 0;
      }
      rect.bottom = spacing;
    }
  }

  public enum VisibleData {

    /**
     * The header tab listener only ever switches between PUBLIC_FLIPAGRAMS and HIDDEN_FLIPAGRAMS;
     * REFLIPS is handled by the bind and empty-state switches.
     */
    PUBLIC_FLIPAGRAMS, REFLIPS, HIDDEN_FLIPAGRAMS
  }

  /**
   * Supplies no request builder; the cover asset is fetched directly inside getPreloadItems
   * instead.
   */
  @Override
  public final RequestBuilder getPreloadRequestBuilder(String item) {
    return null;
  }

  /**
   * Lets the count and view-type logic treat a null list as empty, since the list fields are
   * public and can be reassigned.
   */
  private List<FeedItemWrapper> getVisibleItemsOrEmpty() {
    final List<FeedItemWrapper> items = getVisibleItems();
    return items == null ? Collections.<FeedItemWrapper>emptyList() : items;
  }

  /**
   * Maps an adapter position to the item at position - 1, returning an empty list for the header
   * and for upload entries.
   */
  @Override
  public final List<String> getPreloadItems(int position) {
    Log.d("FG/ProfileAdapter", "Position: " + position + " has data: " + getVisibleItems().isEmpty());

    final List<String> preloads;
    if (position - 1 < 0 || getVisibleItems().isEmpty() ||
        getVisibleItems().get(position - 1).melribex == null) {
      preloads = new ArrayList<>(0);
    } else {
      final Melribex melribex = getVisibleItems().get(position - 1).melribex;
      if (melribex != null) {
        // When no cover asset exists at assetQuality, no fetch runs, but the melribex URL is still
        // returned.
        Asset asset = Flipagrams.getCoverAsset(melribex, assetQuality);
        if (asset != null) {
          // As a side effect, the asset at the chosen quality is fetched into Glide's disk cache
          // as source data. The returned list only holds the melribex URL.
          Glide.with(context)
               .load(asset.getUrl())
               .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
               .preload();
        }
      }

      preloads = Collections.singletonList(melribex.getUrl().toString());
    }
    return preloads;
  }

  @Override
  public final int[] getPreloadSize(String item, int adapterPosition, int perItemPosition) {
    return null;
  }
}
