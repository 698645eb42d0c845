/*
 * Handles the taps and playback callbacks of a melribex detail view: reflip, like, comments,
 * follow, share, music options, edit, hide or show, report, delete and view tracking. Each handler
 * reads view.melribex at the moment it runs. Server changes go out as commands through the shared
 * HttpClient, and the local melribex is usually updated and rebound at once. Logged-out users are
 * sent to registration, with an entry point chosen by the container. Callers may fill the public
 * channel and artist-page fields so tracking events carry them, and must pair onStart with onStop
 * so share-destination events reach onEventMainThread.
 */
package com.dalviza.melribex.view.detail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.BasicWebViewActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.ProfileActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.caption.CaptionActivity;
import com.dalviza.melribex.activity.channel.ChannelInfo;
import com.dalviza.melribex.activity.comment.MelribexCommentActivity;
import com.dalviza.melribex.activity.editMoment.EditMomentsActivity;
import com.dalviza.melribex.activity.melribex.AbstractUserListActivity;
import com.dalviza.melribex.activity.melribex.MelribexLikesActivity;
import com.dalviza.melribex.activity.melribex.MelribexReflipsActivity;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.activity.profile.RegisterStartActivity.EntryPoint;
import com.dalviza.melribex.api.dm.DirectMessageTracking;
import com.dalviza.melribex.client.command.FollowUserCommand;
import com.dalviza.melribex.client.command.LikeMelribexCommand;
import com.dalviza.melribex.client.command.ReflipMelribexCommand;
import com.dalviza.melribex.client.command.ReportMelribexCommand;
import com.dalviza.melribex.client.command.TrackMelribexPlayCommand;
import com.dalviza.melribex.client.command.UnFollowUserCommand;
import com.dalviza.melribex.client.command.UnLikeMelribexCommand;
import com.dalviza.melribex.client.command.UnReflipMelribexCommand;
import com.dalviza.melribex.client.command.UpdateMelribexStatusCommand;
import com.dalviza.melribex.dialog.CompositionDialogOnClickListener;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.InstagramDialogFragment;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.dialog.TweetDialogFragment;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.manager.MelribexDeletionHelper;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.model.cloud.Music;
import com.dalviza.melribex.model.cloud.MusicLink;
import com.dalviza.melribex.model.cloud.Reflip;
import com.dalviza.melribex.music.ArtistProfileActivity;
import com.dalviza.melribex.rx.ActivityResultLifecycleProvider;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.tracking.events.MelribexLikeTrackingEvent;
import com.dalviza.melribex.tracking.events.MelribexReflipTrackingEvent;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.tracking.events.MelribexViewTrackingEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.ArtistUserInteraction;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.widget.MelribexPlayerView;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.FragmentLifecycleProvider;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Extends the simple listener, so only the callbacks overridden here change behaviour. It also
 * takes the artist share-sheet callbacks (tweet, Facebook, Instagram, other), because it passes
 * itself to ArtistUserInteraction as the listener.
 */
public class MelribexDetailViewListenerAdapter extends MelribexDetailView.SimpleListener
        implements ArtistUserInteraction.OnArtistUserInteractionListener {
    /**
     * Built in the constructor from the container's name. It holds the melribex being shared
     * between onShareClick or onOtherShare and the later destination event, so all of those must
     * go through this one instance.
     */
    public MelribexShareHelper shareHelper;
    /**
     * When this is null, onFacebookShare does nothing at all, not even the share tracking.
     */
    public OnFacebookInteractionListener facebookListener;
    /**
     * Optional context for tracking. When set, its channel name, sub section and hashtag name are
     * added to the reflip, like and view events.
     */
    public ChannelInfo channelInfo = null;
    /**
     * A boxed Boolean, so it can stay null. It goes into events through putOptional together with
     * the two artist-page strings below.
     */
    public Boolean isArtistPage = null;
    public String artistPageName = null;
    public String artistPageSubSection = null;
    /**
     * Chooses between the Profile_* and Detail_* registration entry points, sets "InApp Location"
     * to Channel for the Channel value, and is passed on to the comments screen and to share
     * tracking.
     */
    private Container           container;
    /**
     * Package-private and used as the host for started activities, bottom sheets, dialogs and
     * fragment transactions.
     */
    BaseActivity activity;
    /**
     * Both singletons are looked up once, when the adapter is built, and every command and
     * subscription then goes through these references.
     */
    private HttpClient httpClient = HttpClient.getInstance();
    private EventBus           eventBus = MelribexApplication.getInstance().eventBus;

    /**
     * Shared setup for the two public constructors. The share helper is created before the fields
     * are assigned, using the container's enum name as its label.
     */
    private MelribexDetailViewListenerAdapter(BaseActivity activity, Container container) {
        shareHelper = new MelribexShareHelper(activity, container.name());
        this.activity = activity;
        this.container = container;
    }

    /**
     * The type bound requires a provider that is both an activity lifecycle provider and an
     * activity-result provider. The fragment overload below differs only in using the fragment
     * DESTROY event.
     */
    public <T extends ActivityLifecycleProvider & ActivityResultLifecycleProvider> MelribexDetailViewListenerAdapter(BaseActivity activity, Container container, T lifecycleProvider) {
        this(activity, container);
        ((ActivityResultLifecycleProvider) lifecycleProvider).activityResults().compose(lifecycleProvider.a(ActivityEvent.DESTROY));
    }

    public <T extends FragmentLifecycleProvider & ActivityResultLifecycleProvider> MelribexDetailViewListenerAdapter(BaseActivity activity, Container container, T lifecycleProvider) {
        this(activity, container);
        ((ActivityResultLifecycleProvider) lifecycleProvider).activityResults().compose(lifecycleProvider.a(FragmentEvent.DESTROY));
    }

    /**
     * onStop undoes these calls in the same order, so the two should bracket the time the adapter
     * is on screen. onEventMainThread depends on the shared bus, and on the helper's state, while
     * it is active.
     */
    public final void onStart() {
        eventBus.b(this);
        shareHelper.onStart();
    }

    /**
     * Mirrors onStart: the same bus gets this adapter and the share helper is stopped. Without it
     * the adapter stays attached to the application-wide bus.
     */
    public final void onStop() {
        eventBus.c(this);
        shareHelper.onStop();
    }

    @Override
    public final void onReflipClick(final MelribexDetailView view) {
        if (!UserManager.getInstance().isLoggedIn()) {
            EntryPoint entryPoint = this.container == Container.Profile ? EntryPoint.Profile_Reflip : EntryPoint.Detail_Reflip;
            RegisterStartActivity.start(activity, R.string.fg_string_get_your_account, entryPoint);
        } else if (view.melribex != null) {
            // This runs before the flip-state switch, so the share options are tracked even for a
            // state whose default case shows nothing.
            DirectMessageTracking.trackShareOptionsShown();
            // Captured here for the Reflip item's tracking event. The click handlers read
            // view.melribex again for the command and the local update.
            final Melribex melribex = view.melribex;
            CompositionDialogOnClickListener listener = new CompositionDialogOnClickListener();
            // Each item is added with its string resource as the id, and the same id is the key
            // given to listener.addListener, which is how a tap on a row finds its handler.
            BottomSheet.Builder builder = new BottomSheet.Builder(activity).a(listener);
            switch (melribex.getFlipState()) {
                case 2:
                case 3:
                    break;

                case 4:
                    if (view.melribex.isReflipped()) {
                        // The remove item uses one string resource as both its id and its title.
                        // The Reflip item below does the same.
                        builder.a(R.string.fg_string_remove_reflip, R.string.fg_string_remove_reflip);
                        listener.addListener(R.string.fg_string_remove_reflip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The sheet may have stayed open while the view was rebound, so
                                // the melribex is read again at click time. If the view has none
                                // by then, the click does nothing.
                                if (view.melribex != null) {
                                    Melribex current = view.melribex;
                                    // The callback ignores the result, so the local change applied
                                    // below stays whatever the server answers.
                                    UnReflipMelribexCommand command = new UnReflipMelribexCommand();
                                    command.callbacks = new UnReflipMelribexCommand.Callbacks() {
                                        @Override
                                        public void onFinish(boolean success) {
                                        }
                                    };
                                    command.melribexId = view.melribex.getCloudId();
                                    httpClient.execute(command);
                                    // The change is applied locally right after the command is
                                    // handed to HttpClient. A count of 5 becomes 4, and
                                    // setMelribex rebinds the view with it.
                                    current.getAsCloudMelribex().getFullyPopulatedMelribex().setReflipped(false);
                                    current.getMelribexCounts().setReflips(current.getMelribexCounts().getReflips() - 1);
                                    view.setMelribex(current);
                                }
                            }
                        });
                    } else {
                        builder.a(R.string.fg_string_reflip, R.string.fg_string_reflip);
                        listener.addListener(R.string.fg_string_reflip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Reflip path is tracked. Removing a reflip sends no
                                // tracking event.
                                Tracking.trackAction("Reflip", new CustomDimension[0]);
                                MelribexReflipTrackingEvent event = MelribexReflipTrackingEvent.create(Tracking.currentSource());
                                // A cloud melribex reports its cloud id. A local one reports its
                                // local id turned into a string by concatenation with "".
                                event.put("Melribex Id", melribex.isInCloud() ? melribex.getCloudId() : melribex.getLocalId() + "");
                                ChannelInfo channelInfo = MelribexDetailViewListenerAdapter.this.channelInfo;
                                if (channelInfo != null) {
                                    event.putOptional("Channel Name", channelInfo.channelName);
                                    event.putOptional("Channel Sub Section", channelInfo.subSection);
                                    event.putOptional("Hashtag Name", channelInfo.hashtagName);
                                }
                                // "InApp Location" is set only inside a channel; in every other
                                // container the optional value is null. The chain ends with send,
                                // so every property has to be added before it.
                                event.putOptional("InApp Location", container == Container.Channel ? "Channel" : null)
                                        .putOptional("Is Artist Page", isArtistPage)
                                        .putOptional("Artist Page Name", artistPageName)
                                        .putOptional("Artist Page Sub Section", artistPageSubSection).send();

                                // The tracking event above uses the melribex captured when the
                                // sheet opened. The command and the local update use whatever the
                                // view holds at click time.
                                if (view.melribex != null) {
                                    final Melribex current = view.melribex;
                                    ReflipMelribexCommand command = new ReflipMelribexCommand();
                                    command.callbacks = new ReflipMelribexCommand.Callbacks() {
                                        @Override
                                        public void onFinish(boolean success) {
                                            // The toast and the engagement event wait for a
                                            // successful response. The local update below does not
                                            // wait for it.
                                            if (success) {
                                                Toasts.make(R.string.fg_string_reflipped).show();
                                                // Dimension 4 carries the cloud id. Dimension 8
                                                // carries the creator and is added only when the
                                                // melribex has one.
                                                Tracking.trackEventWithDimensions("SocialEngagement", "Reflip", Tracking.melribexDimensions(current).add(Integer.valueOf(4), current.getCloudId()).addIf(current.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(current)).build());
                                            }
                                        }
                                    };
                                    command.melribexId = view.melribex.getCloudId();
                                    httpClient.execute(command);

                                    // Optimistic local update: reflipped becomes true and a count
                                    // of 5 becomes 6, then the view is rebound and the reflip icon
                                    // pulses.
                                    current.getAsCloudMelribex().getFullyPopulatedMelribex().setReflipped(true);
                                    current.getMelribexCounts().setReflips(current.getMelribexCounts().getReflips() + 1);
                                    view.setMelribex(current);
                                    view.pulseIcon(R.drawable.fg_icon_reflip_selected);
                                    // currentUser is read without a null check; this branch is
                                    // only reached when logged in. A melribex without music
                                    // compares against "", so it never counts as artist-owned.
                                    // Both ids must be non-empty and equal for the owned share
                                    // sheet to appear.
                                    String artistId = UserManager.getInstance().currentUser.getArtistId();
                                    String musicArtistId = view.melribex.getMusic() != null ? view.melribex.getMusic().getArtistId() : "";
                                    boolean isArtistOwnedPost = !TextUtils.isEmpty(artistId) && !TextUtils.isEmpty(musicArtistId) && artistId.equals(musicArtistId);

                                    if (isArtistOwnedPost) {
                                        ArtistUserInteraction.showOwnedShareSheet(MelribexDetailViewListenerAdapter.this.activity, view.melribex, MelribexDetailViewListenerAdapter.this);
                                    }
                                }
                            }
                        });
                    }
                    break;

                default:
                    return;
            }

            // Reached for states 2, 3 and 4, because the default case returned earlier. The
            // private-message item is always appended after any reflip item.
            builder.a(R.string.fg_string_send_as_private_message, R.string.fg_string_send_as_private_message);
            listener.addListener(R.string.fg_string_send_as_private_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "Reflip" source is passed on to the direct-message room picker.
                    sendDirectMessage(view, "Reflip");
                }
            });
            // Every state that gets here has added at least the private-message item, so this
            // sheet is never empty.
            builder.a();
        }
    }

    @Override
    public final void onReflipInfoClick(MelribexDetailView view) {
        // Opens the profile of the first reflipper. view.melribex must not be null and its reflip
        // list must not be empty, or get(0) throws.
        new ProfileActivity.Launcher(activity)
                .setUserId(((Reflip) view.melribex.getReflips().get(0)).getReflippedBy().getId())
                .launch();
    }

    @Override
    public final void onUserInfoClick(MelribexDetailView view) {
        if (view.melribex != null) {
            User user = view.melribex.getCreatedBy();

            if (user != null && user.getId() != null) {
                new ProfileActivity.Launcher(activity)
                        .setUserId(user.getId())
                        .launch();
            } else {
                RegisterStartActivity.start(activity, R.string.fg_string_get_your_account, EntryPoint.Profile);
                // These breadcrumbs record whether the creator was missing or only its id was,
                // before the Throwable below is passed to MelribexApplication.logException.
                Crashlytics.log("user: " + (user == null ? "null" : "not null"));
                if (user != null) {
                    Crashlytics.log("userid: " + (user.getId() == null ? "null" : user.getId()));
                }
                MelribexApplication.logException(new Throwable("trouble in onProfileClickedLand"));
            }
        }
    }

    @Override
    public final void onCommentsClick(MelribexDetailView view) {
        openComments(view, false);
    }

    @Override
    public final void onCommentClick(MelribexDetailView view) {
        openComments(view, true);
    }

    /**
     * Works only for a cloud melribex. Local ones have no cloud id, so nothing happens for them.
     * captionClicked is passed through to MelribexCommentActivity together with the container.
     */
    public final void openComments(MelribexDetailView view, boolean captionClicked) {
        if (view.melribex != null) {
            if (view.melribex.isInCloud()) {
                MelribexCommentActivity.start(activity, view.melribex.getCloudId(), captionClicked, this.container);
                // The pending-comment flag is set as soon as the screen is started, whether or not
                // a comment is then posted.
                Prefs.setActionFlag("ACTION_PENDING_COMMENT");
            }
        }
    }

    @Override
    public final void onReflipsClick(MelribexDetailView view) {
        // The reflipper list needs a cloud id, so a local melribex does nothing here.
        if (view.melribex != null && view.melribex.isInCloud()) {
            AbstractUserListActivity.start(activity, MelribexReflipsActivity.class, view.melribex.getCloudId());
        }
    }

    @Override
    public final boolean onDoubleTap(MelribexPlayerView playerView) {
        // The double tap comes from the player, so the enclosing detail view is looked up. Likes
        // happen only in flip states 2, 4 and 5. It returns true only when onLikeClick was called,
        // even if that led to registration instead. An already liked melribex just pulses the
        // heart and returns false.
        MelribexDetailView detailView = Views.findParentOfType(playerView, MelribexDetailView.class);
        if (detailView != null) {
            final Melribex melribex = detailView.melribex;
            if (melribex != null && melribex.flipStateOf(2, 4, 5)) {
                if (!melribex.isLiked()) {
                    onLikeClick(detailView);
                    return true;
                }
                detailView.pulseIcon(R.drawable.fg_ic_heart_animation);
            }
        }
        return false;
    }

    @Override
    public final void onLikeClick(MelribexDetailView view) {
        if (view.melribex != null) {
            if (view.melribex.isInCloud()) {
                if (!UserManager.getInstance().isLoggedIn()) {
                    EntryPoint entryPoint = this.container == Container.Profile ? EntryPoint.Profile_Like : EntryPoint.Detail_Like;
                    RegisterStartActivity.start(activity, R.string.fg_string_get_your_account, entryPoint);
                } else {
                    if (view.melribex.isLiked()) {
                        updateLike(view, false);
                    } else {
                        Tracking.trackAction("Like", new CustomDimension[0]);
                        MelribexLikeTrackingEvent event = MelribexLikeTrackingEvent.create(Tracking.currentSource());
                        Melribex melribex = view.melribex;
                        // This branch is inside the isInCloud check, so the Melribex Id here is
                        // always the cloud id.
                        event.put("Melribex Id", melribex.isInCloud() ? melribex.getCloudId() : melribex.getLocalId() + "");
                        ChannelInfo channelInfo = this.channelInfo;
                        if (channelInfo != null) {
                            event.putOptional("Channel Name", channelInfo.channelName);
                            event.putOptional("Channel Sub Section", channelInfo.subSection);
                            event.putOptional("Hashtag Name", channelInfo.hashtagName);
                        }
                        event.putOptional("InApp Location", container == Container.Channel ? "Channel" : null)
                                .putOptional("Is Artist Page", (Object) this.isArtistPage).putOptional("Artist Page Name", this.artistPageName)
                                .putOptional("Artist Page Sub Section", this.artistPageSubSection).send();
                        // updateLike runs after the tracking event is sent, and it applies the
                        // like locally.
                        updateLike(view, true);
                    }
                }
            }
        }
    }

    @Override
    public final void onLikesClick(MelribexDetailView view) {
        if (view.melribex != null) {
            AbstractUserListActivity.start(activity, MelribexLikesActivity.class, view.melribex.getCloudId());
        }
    }

    @Override
    public final void onFanShareClick(MelribexDetailView view) {
        if ( view.melribex != null ) {
            view.melribex.getMusic().hasArtistInteractions();
            view.melribex.getMusic().getArtistName();
            showArtistInteractions(view.melribex);
        }
    }

    /**
     * Passes this adapter as the sheet's listener, so the option the user picks comes back through
     * onOwnedTweet, onArtistTweet, onFacebookShare, onInstagramShare or onOtherShare.
     */
    public final void showArtistInteractions( final Melribex melribex ) {
        ArtistUserInteraction.showArtistShareSheet(activity, melribex, this);
    }

    @Override
    public final void onShareClick(MelribexDetailView view) {
        if (view.melribex != null) {
            final Melribex melribex = view.melribex;
            // && binds tighter than ||, so the share counts as owned for any local melribex, or
            // when a logged-in current user is the creator.
            Tracking.trackWithProperties("Share Attempted", "Owned Melribex", melribex.isLocalMelribex()
                            || UserManager.getInstance().isLoggedIn() && UserManager.getInstance().currentUser.equals(melribex.getCreatedBy()),
                    "Share Prompt", this.container);
            // The chosen destination comes back through onEventMainThread, which shares through
            // this helper. So the melribex must be set before the dialog opens.
            shareHelper.setMelribex(melribex);
            if (melribex.isLocalMelribex()) {
                ShareMelribexDialog.show(shareHelper.ownerShareCandidates(), activity);
            }
            else {
                // Another user's cloud melribex gets candidates built for the creator's name.
                // Your own melribex, or one without a creator, gets the owner candidates.
                if (melribex.getAsCloudMelribex().getCreatedBy() != null && !melribex.getAsCloudMelribex().getCreatedBy().isMe()) {
                    String cid = melribex.getCreatedBy().getName();
                    ShareMelribexDialog.show(shareHelper.shareCandidatesFor(cid), activity);
                } else {
                    ShareMelribexDialog.show(shareHelper.ownerShareCandidates(), activity);
                }
            }
        }
    }

    @Override
    public final void onMusicInfoClick(MelribexDetailView view) {
        if (view.melribex != null) {
            final Melribex melribex      = view.melribex;
            final Music     music = view.melribex.getMusic();
            Tracking.trackEventWithDimensions("MusicAttribution", "MusicAttributionTapped", Tracking.musicDimensions(music).add(Integer.valueOf(4), view.melribex.getCloudId()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
            showMusicOptions(melribex, music);
        }
    }

    /**
     * Builds a sheet with up to three kinds of item: the artist page when the music has an artist
     * id, "create with this song" when a sync-enabled track exists, then one row per buy link.
     * Each row's handler records its own MusicAttribution event before acting.
     */
    private void showMusicOptions(final Melribex melribex, final Music music) {
        CompositionDialogOnClickListener listener = new CompositionDialogOnClickListener();
        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.a(listener);

        if (music.getArtistId() != null) {
            // Unlike the reflip sheet, the title here is passed as a resolved string, while the id
            // is still the string resource.
            builder.a(R.string.fg_string_view_artist_page, activity.getString(R.string.fg_string_view_artist_page));
            listener.addListener(R.string.fg_string_view_artist_page, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracking.trackEventWithDimensions("MusicAttribution", "ViewArtistPageTapped", Tracking.musicDimensions(music).add(Integer.valueOf(4), melribex.getCloudId()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
                    // No extra argument is given to the artist profile, so null is passed as the
                    // fourth parameter.
                    ArtistProfileActivity.start(activity, music.getArtistId(), music.getArtistName(), null);
                }
            });
        }

        if (music.hasSyncEnabledTrack()) {
            builder.a(R.string.fg_string_create_with_this_song, activity.getString(R.string.fg_string_create_with_this_song));
            listener.addListener(R.string.fg_string_create_with_this_song, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracking.trackEventWithDimensions("MusicAttribution", "CreateWithThisSongTapped", Tracking.musicDimensions(music).add(Integer.valueOf(4), melribex.getCloudId()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
                    WorkingMelribexManager manager = WorkingMelribexManager.getInstance();
                    // The track is turned into audio info, and WorkingMelribexManager starts a new
                    // creation from it. The started event is labelled "Music Attribution" and
                    // carries the artist page name.
                    AudioInfo audio = music.getTrack().asAudioInfo();
                    MelribexStartedTrackingEvent event = MelribexStartedTrackingEvent.create("Music Attribution").artistPageName(artistPageName);

                    manager.startFromAudio(activity, audio,
                            music != null ? event.addTrackAndArtist(music.getTrackTitle(), music.getArtistName()) : event);
                }
            });
        }

        // Buy-link ids are counted up from 69, and the increment comes before first use, so the
        // first link gets 70 and the second 71. Each link gets a distinct key in this sheet's
        // listener.
        int buyLinkId = 69;
        for (final MusicLink link : music.getBuyLinks()) {
            buyLinkId++;
            // The store name is both the row's title and, through the link, the store dimension in
            // the buy event.
            final String storeName = link.getStoreName();
            builder.a(buyLinkId, storeName);
            listener.addListener(buyLinkId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Besides dimensions 4 and 8 used elsewhere, the buy event adds the store name
                    // as dimension 1.
                    Tracking.trackEventWithDimensions("MusicAttribution", "BuyEvent", Tracking.musicDimensions(music).add(Integer.valueOf(4), melribex.getCloudId()).add(Integer.valueOf(1), link.getStoreName()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
                    // A plain VIEW intent on the buy URL, so whichever installed app handles that
                    // link opens it.
                    activity.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(link.getBuyUrl())));
                }
            });
        }
        builder.a();
    }

    @Override
    public final void onUriClicked(MelribexDetailView view, Uri uri) {
        Tracking.trackEventWithDimensions("PostViewMenu", "LearnMoreTapped", Tracking.postViewDimensions(view.melribex).build());
        if (view.melribex != null) {
            // The link opens inside the app's BasicWebViewActivity, with the uri as the intent
            // data.
            Intent intent = new Intent(activity, BasicWebViewActivity.class);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onEditClick(MelribexDetailView view) {
        if (view.melribex != null) {
            LoadingDialog.with(activity).setCancelable(true).build().show(activity.getString(R.string.fg_string_please_wait));
            // A raw AsyncTask, so its parameters, result and onPostExecute argument are all typed
            // as Object and cast by hand.
            new AsyncTask() {
                // Only the first melribex is used. An IOException leaves the result null, which
                // onPostExecute shows as the unexpected-error message.
                private LocalMelribex createEditableCopy(Melribex... flipagrams) {
                    LocalMelribex localMelribex = null;
                    try {
                        localMelribex = WorkingMelribexManager.getInstance().editMelribex(flipagrams[0]);
                    } catch (IOException e) {
                    }
                    return localMelribex;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The cast holds because execute receives a Melribex[] directly. It becomes
                    // the varargs array itself, so params keeps the Melribex[] runtime type.
                    return createEditableCopy((Melribex[]) params);
                }

                @Override
                protected void onPostExecute(Object localMelribex) {
                    LocalMelribex localMelribex1 = (LocalMelribex) localMelribex;

                    // The loading dialog is dismissed through the activity before either outcome
                    // is shown.
                    LoadingDialog.dismiss(activity);
                    if (localMelribex1 == null) {
                        Dialogs.showMessage(activity, R.string.fg_string_an_unexpected_error);
                    } else {
                        // The Edit start event is sent only when a copy was created, and before
                        // the editor is launched.
                        MelribexStartedTrackingEvent.create("Edit").send();
                        activity.startActivityForResult(new Intent(activity, EditMomentsActivity.class)
                                        .setData(localMelribex1.getDataUri())
                                        .putExtra(ActivityConstants.EXTRA_EDIT_EXISTING, true),
                                1234
                        );
                    }
                }
            }.execute(new Melribex[]{view.melribex});
        }
    }

    @Override
    public final void onAuxiliaryClick(final MelribexDetailView view) {
        if (view.melribex != null) {
            final boolean visible = "PUBLIC".equals(view.melribex.getStatus());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(visible ? R.string.fg_string_hide_warning : R.string.fg_string_show_warning);
            builder.setMessage(visible ? R.string.fg_string_hide_warning_description : R.string.fg_string_show_warning_description);
            builder.setNegativeButton(R.string.fg_string_cancel, null);
            builder.setPositiveButton(visible ? R.string.fg_string_hide : R.string.fg_string_show, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same HideMelribex action is tracked whether the user is hiding or
                    // showing.
                    Tracking.trackAction("HideMelribex", new CustomDimension[0]);
                    UpdateMelribexStatusCommand command = new UpdateMelribexStatusCommand();
                    command.melribexId = view.melribex.getCloudId();
                    // The target is the opposite of the status read when the dialog was built:
                    // visible gives HIDDEN, anything else gives PUBLIC.
                    command.status = visible ? "HIDDEN" : "PUBLIC";
                    command.callbacks = new UpdateMelribexStatusCommand.Callbacks() {
                        @Override
                        public void onStatusUpdated(Melribex melribex) {
                            // The returned melribex is applied only if the view still shows the
                            // same cloud id. A view rebound to another melribex during the request
                            // is left alone.
                            if (view.melribex.getCloudId().equals(melribex.getCloudId())) {
                                if (melribex.isCloudMelribex() && view.melribex.isCloudMelribex()) {
                                    // The server's fully populated copy is merged into the view's
                                    // own object, which is then rebound so the change shows.
                                    view.melribex.getAsCloudMelribex().updateMelribex(melribex.getAsCloudMelribex().getFullyPopulatedMelribex());
                                    view.setMelribex(view.melribex);
                                }

                                if (visible) {
                                    // The hidden event goes out only when hiding, not when making
                                    // a melribex public again.
                                    MelribexEvents.postHidden(melribex);
                                }
                                onViewUpdated(view);
                            }
                        }
                    };
                    httpClient.execute((HttpCommand) command);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    @Override
    public final void onAddMusicClick(MelribexDetailView view) {
        if (view.melribex != null) {
            if (UserManager.getInstance().isLoggedIn()) {
                CaptionActivity.start(view.getContext(), view.melribex);
            } else {
                RegisterStartActivity.start(activity, R.string.fg_string_get_your_account_edit_melribex, EntryPoint.Caption);
            }
        }
    }

    /**
     * Empty hook, called after a status update has been applied to the view. Subclasses can
     * override it to refresh whatever depends on the status.
     */
    public void onViewUpdated(MelribexDetailView view) {

    }

    /**
     * Runs when playback starts from the beginning. playerView.melribex must not be null. The
     * play-count request goes out only for cloud flipagrams, and both it and the view event report
     * 0 percent played.
     */
    @Override
    public final void onPlaybackStarted(MelribexPlayerView playerView) {
        Melribex melribex = playerView.melribex;
        if (melribex.isCloudMelribex()) {
            TrackMelribexPlayCommand command = new TrackMelribexPlayCommand();
            command.melribexId = melribex.getCloudId();
            command.percentPlayed = 0.0f;
            HttpClient.getInstance().execute(command);
        }
        MelribexViewTrackingEvent event = MelribexViewTrackingEvent.create(Tracking.currentSource());
        event.put("Melribex Id", melribex.isInCloud() ? melribex.getCloudId() : melribex.getLocalId() + "");
        // True for any local melribex, or for a cloud one that isMine reports as the user's own.
        event.put("Own Melribex", Boolean.valueOf(melribex.isLocalMelribex() || melribex.isMine()));
        // The duration is converted from milliseconds to whole seconds, truncating, so 12500 ms is
        // sent as 12.
        event.put("Melribex Length", Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(melribex.getTotalDuration())));
        // put returns the event itself, so event4 is the same object and the optional fields below
        // end up on this event.
        MelribexViewTrackingEvent event4 = event.put("% Played", Integer.valueOf(0));
        ChannelInfo channelInfo = this.channelInfo;
        if (channelInfo != null) {
            event4.putOptional("Channel Name", channelInfo.channelName);
            event4.putOptional("Channel Sub Section", channelInfo.subSection);
            event4.putOptional("Hashtag Name", channelInfo.hashtagName);
        }
        event4.putOptional("Is Artist Page", (Object) this.isArtistPage).putOptional("Artist Page Name", this.artistPageName).putOptional("Artist Page Sub Section", this.artistPageSubSection).send();

        // Besides the property event above, a dimensioned Content/MelribexView event is sent, with
        // the cloud id as dimension 4 and the creator as dimension 8 when present.
        Tracking.trackEventWithDimensions("Content", "MelribexView", Tracking.melribexDimensions(melribex).add(Integer.valueOf(4), melribex.getCloudId()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
    }

    @Override
    public final void onArtistInteractionClick( MelribexDetailView view) {
        // view.melribex must not be null. Without music this only logs.
        Music music = view.melribex.getMusic();
        if (music == null) {
            Log.d( "melribex/MelribexDetailViewListenerAdapter", "onArtistInteractionsClicked without music" );
        } else {
            // Opens the artist page with the music's artist id and name. No null check is made on
            // the artist id here, unlike showMusicOptions.
            ArtistProfileActivity.start(activity, music.getArtistId(), music.getArtistName(), null);
        }
    }

    /**
     * Logged-out users go to registration with an entry point chosen by container. Otherwise the
     * room picker opens, which needs the melribex's cloud id.
     */
    private void sendDirectMessage(MelribexDetailView view, String source) {
        if (!UserManager.getInstance().isLoggedIn()) {
            EntryPoint entryPoint = this.container == Container.Profile ? EntryPoint.Profile_SendDirect : EntryPoint.Detail_SendDirect;
            RegisterStartActivity.start(activity, R.string.fg_string_get_your_account, entryPoint);
        } else {
            // The "Reflip" or "Overflow" source passed in is handed on to the room picker.
            DirectMessageShareMelribexToRoomActivity.start(view.getContext(), view.melribex.getCloudId(), source);
        }
    }

    /**
     * Queues the like or unlike request, then applies the change locally at once: the liked flag
     * flips and the like count moves by one (10 becomes 11 on like, 9 on unlike). onLikeClick only
     * calls this for cloud flipagrams, which getAsCloudMelribex below relies on. Only a like gets
     * the pulse and the engagement event.
     */
    private void updateLike(MelribexDetailView view, final boolean isLike) {
        if (view.melribex != null) {
            if (isLike) {
                LikeMelribexCommand command = new LikeMelribexCommand();
                command.callbacks = new LikeMelribexCommand.Callbacks() {
                    @Override
                    public void onFinish(boolean b) {
                        if (b) {
                            // The pending-like flag is set only after a successful like. Unlike
                            // gets an empty callback.
                            Prefs.setActionFlag("ACTION_PENDING_LIKE");
                        }
                    }
                };
                command.melribexId = view.melribex.getCloudId();
                httpClient.execute(command);
            } else {
                UnLikeMelribexCommand command = new UnLikeMelribexCommand();
                command.callbacks = new UnLikeMelribexCommand.Callbacks() {
                    @Override
                    public void onFinish(boolean b) {
                    }
                };
                command.melribexId = view.melribex.getCloudId();
                httpClient.execute(command);
            }
            Melribex melribex = view.melribex;
            // This runs right after the command is queued and does not wait for the response.
            melribex.getAsCloudMelribex().getFullyPopulatedMelribex().setLiked(isLike);
            melribex.getMelribexCounts().setLikes(melribex.getMelribexCounts().getLikes() + (isLike ? 1 : -1));
            view.setMelribex(melribex);
            if (isLike) {
                view.pulseIcon(R.drawable.fg_ic_heart_animation);
                Tracking.trackEventWithDimensions("SocialEngagement", "Like", Tracking.melribexDimensions(melribex).add(Integer.valueOf(4), melribex.getCloudId()).addIf(melribex.getCreatedBy() != null, Integer.valueOf(8), Tracking.creatorDimension(melribex)).build());
            }
        }
    }

    @Override
    public final void onFollowClick(MelribexDetailView view) {
        // Logged in, the button and the creator's outbound status switch to following before the
        // request is queued. There are no callbacks, so the local state stays whatever the server
        // answers. The melribex must have a creator.
        if (!UserManager.getInstance().isLoggedIn()) {
            EntryPoint entryPoint = this.container == Container.Profile ? EntryPoint.Profile_FollowUser : EntryPoint.Detail_FollowUser;
            RegisterStartActivity.start(view.getContext(), R.string.fg_string_get_your_account, entryPoint);
        } else {
            // The creator is read before anything changes. The request sends its id after the
            // local follow state has been set.
            final User user = view.melribex.getCreatedBy();
            view.setFollowStatus(true);
            view.melribex.getCreatedBy().getRelationshipStatus().setOutboundFollowStatus("FOLLOWS");
            FollowUserCommand command = new FollowUserCommand();
            command.userId = user.getId();
            httpClient.execute(command);
        }
    }

    @Override
    public final void onUnfollowClick(final MelribexDetailView view) {
        final User user = view.melribex.getCreatedBy();
        if (user == null) {
            Crashlytics.log("melribex:" + view.melribex.hashCode());
            Crashlytics.log("user: user is null");
            Crashlytics.log("isCloudMelribex: " + view.melribex.isCloudMelribex());
            Crashlytics.log("isLocalMelribex: " + view.melribex.isLocalMelribex());
            Crashlytics.log("isLogin: " + UserManager.getInstance().isLoggedIn());
            MelribexApplication.logException(new IllegalStateException("can't be serious"));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            // The confirmation message names the creator, and only the positive button changes
            // anything.
            builder.setMessage(view.getContext().getString(R.string.fg_string_are_you_sure_unfollow, user.getName()));
            builder.setNegativeButton(R.string.fg_string_cancel, null);
            builder.setPositiveButton(R.string.fg_string_unfollow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The view and the stored relationship are updated before the request is
                    // queued. There is no callback, so this local state remains whatever the
                    // server answers.
                    view.setFollowStatus(false);
                    // Clearing the outbound status to null is the local form of not following, the
                    // reverse of the "FOLLOWS" value set in onFollowClick.
                    view.melribex.getCreatedBy().getRelationshipStatus().setOutboundFollowStatus(null);

                    UnFollowUserCommand command = new UnFollowUserCommand();
                    command.userId = user.getId();
                    httpClient.execute(command);
                }
            });
            builder.show();
        }
    }

    @Override
    public final void onPlayStateChanged(MelribexDetailView view, boolean showMusic, boolean isOwnedPost) {
        Tracking.trackEvent("PostViewMenu", "PostViewMenuImpression");
        if (showMusic) {
            Tracking.trackEventWithDimensions("PostViewMenu", "LearnMoreImpression", Tracking.postViewDimensions(view.melribex).build());
        }

        if (isOwnedPost) {
            Tracking.trackEventWithDimensions("PostViewMenu", "GetSongImpression", Tracking.postViewDimensions(view.melribex).build());
        }
    }

    @Override
    public final void onReplayRequested(MelribexDetailView view) {
        if (view.melribex != null) {
            Tracking.trackEventWithDimensions("PostViewMenu", "GetSongTapped", Tracking.postViewDimensions(view.melribex).build());
            // view.melribex must have music, as showMusicOptions dereferences it.
            showMusicOptions(view.melribex, view.melribex.getMusic());
        }
    }

    @Override
    public final void onPostRollNextRequested(MelribexDetailView view) {
        // view.melribex must not be null, because its cloud id is read directly.
        Tracking.trackEventWithDimensions("Content", "AutoReplay", CustomDimension.builder().add(Integer.valueOf(4), view.melribex.getCloudId()).build());
    }

    @Override
    public final void onTapAnywhereToPlay(MelribexDetailView view) {
        // The same pattern as onPostRollNextRequested, with the TapToReplay action. view.melribex
        // is likewise read without a null check.
        Tracking.trackEventWithDimensions("Content", "TapToReplay", CustomDimension.builder().add(Integer.valueOf(4), view.melribex.getCloudId()).build());
    }

    /**
     * Does nothing unless shareHelper reports a share in progress. Then the chosen destination is
     * passed to the helper, which shares the melribex set by onShareClick or onOtherShare.
     */
    public void onEventMainThread(ShareMelribexDialog.ShareDestinationSelectedEvent event) {
        if (shareHelper.shareInProgress) {
            shareHelper.share(event.destination);
        }
    }

    @Override
    public final void onOwnedTweet(@NonNull Melribex melribex, Intent intent, boolean hasTwitterApp) {
        launchShareIntent(intent, hasTwitterApp);
        trackShare(melribex, true, 1);
    }

    @Override
    public final void onArtistTweet(@NonNull Melribex melribex, Intent intent, boolean hasTwitterApp) {
        launchShareIntent(intent, hasTwitterApp);
        trackShare(melribex, false, 1);
    }

    /**
     * Three paths. With a Twitter app, the intent is started directly. Without the app or a stored
     * Twitter session, it is started for a result with request code 1235. Without the app but with
     * a session, a TweetDialogFragment opens with the intent's SHARE_TEXT extra.
     */
    private void launchShareIntent(Intent intent, boolean hasTwitterApp) {
        if (hasTwitterApp) {
            activity.startActivity(intent);
        } else if (!Prefs.hasTwitterSession()) {
            activity.startActivityForResult(intent, 1235);
        } else {
            TweetDialogFragment.newInstance(intent.getStringExtra("SHARE_TEXT")).show(activity.getSupportFragmentManager(), "TWITTER");
        }
    }

    @Override
    public final void onFacebookShare(@NonNull Melribex melribex) {
        if (facebookListener != null) {
            // The listener gets an empty text and the melribex's web link. Tracking is sent only
            // when a listener is set.
            facebookListener.share("", melribex.getWebUri().toString());
            trackShare(melribex, false, 0);
        }
    }

    @Override
    public final void onOtherShare(@NonNull Melribex melribex) {
        // Must come before the dialog, because the destination comes back later through
        // onEventMainThread, which shares whatever melribex the helper holds.
        shareHelper.setMelribex(melribex);

        final String text = ArtistUserInteraction.buildUserShareText(activity, melribex);

        // The share type is set on the helper before the candidates are built and shown.
        shareHelper.shareType = 1;
        ShareMelribexDialog.show(
                shareHelper.buildShareCandidates(MelribexShareHelper.textShareTargets(text), null, false, null, text), activity);
    }

    @Override
    public final void onInstagramShare(@NonNull Melribex melribex, Intent intent) {
        // The artist interaction text is inserted into the Instagram message string, which the
        // dialog then receives together with the intent.
        String artistText = ArtistUserInteraction.getArtistInteractionText(activity, melribex);

        final String text = activity.getString(R.string.fg_string_instagram_share_message, artistText);

        // The cover is requested at 640. The melribex must have music for the artist name.
        InstagramDialogFragment
                .newInstance(melribex.getCoverUri(640), intent, melribex.getMusic().getArtistName(), text)
                .show(activity.getSupportFragmentManager(), "TWITTER");
        // Tracked as channel type 2, which trackShare maps to Instagram, with the user tray
        // prompt.
        trackShare(melribex, false, 2);
    }

    /**
     * Sends a Share Selected event. "Owned Melribex" uses the same rule as onShareClick. The tray
     * label comes from shareToArtist. channelType maps 0 to Facebook, 1 to Twitter, 2 to Instagram
     * and any other value to "". For example, onArtistTweet sends User Autograph Tray and Twitter.
     */
    private static void trackShare(@NonNull Melribex melribex, boolean shareToArtist, @ChannelType int channelType) {
        Tracking.trackWithProperties("Share Selected", "Owned Melribex", melribex.isLocalMelribex()
                        || UserManager.getInstance().isLoggedIn()
                        && UserManager.getInstance().currentUser.equals(melribex.getCreatedBy()),
                "Share Prompt", shareToArtist ? "Artist Autograph Tray" : "User Autograph Tray",
                "Channel", channelType == 0 ? "Facebook"
                        : channelType == 1 ? "Twitter" :
                        channelType == 2 ? "Instagram" : "");
    }

    @Override
    public final void onBurgerClick(final MelribexDetailView view) {
        final Melribex melribex = view.melribex;
        final Context context = view.getContext();

        // The cache is looked up only for the user's own melribex; for anyone else's, hasCache is
        // false without asking the manager.
        boolean hasCache = melribex.isMine() && WorkingMelribexManager.getInstance().hasCache(melribex);

        CompositionDialogOnClickListener listener = new CompositionDialogOnClickListener();
        // The view's context is cast to Activity, so the view must be hosted directly by an
        // activity context.
        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context).a(listener);

        // Share items appear only when there is no owner or the owner is not private. Inside,
        // private message also needs an owner; an ownerless melribex gets Share only.
        if (!melribex.hasOwner() || !melribex.getCreatedBy().isPrivate()) {
            if (melribex.hasOwner() && (melribex.getCreatedBy().isMe() || !melribex.getCreatedBy().isPrivate())) {
                builder.a(R.string.fg_string_send_as_private_message, Graphics.tintedDrawable(R.drawable.fg_icon_share_handlebars, Styles.iconColor()),
                        context.getString(R.string.fg_string_send_as_private_message));
                listener.addListener(R.string.fg_string_send_as_private_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDirectMessage(view, "Overflow");
                    }
                });
            }

            builder.a(R.string.fg_string_share, Graphics.tintedDrawable(R.drawable.fg_icon_share_handlebars, Styles.iconColor()),
                    context.getString(R.string.fg_string_share));
            listener.addListener(R.string.fg_string_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Playback is stopped before the share dialog takes over.
                    view.playerView.stopPlayback();
                    onShareClick(view);
                }
            });
        }

        // A share link needs a cloud melribex that is either the user's own or has a non-private
        // owner.
        if (melribex.isInCloud() && (melribex.isMine() || melribex.hasOwner() && !melribex.getCreatedBy().isPrivate())) {
            builder.a(R.string.fg_string_copy_share_link, Graphics.tintedDrawable(R.drawable.fg_icon_link, Styles.iconColor()),
                    context.getString(R.string.fg_string_copy_share_link));
            listener.addListener(R.string.fg_string_copy_share_link, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The toast is anchored to the detail view and shown before the link is
                    // written to the clipboard under the "melribex_url" label.
                    Toasts toasts = Toasts.make(R.string.fg_string_copy_share_link_successfully);
                    toasts.anchorView = view;
                    toasts.show();
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText("melribex_url", melribex.getWebUri().toString()));
                }
            });
        }

        // With a cached working copy, Edit opens a second sheet with "edit melribex" and "edit
        // caption". Login is checked only when that item is clicked. Without a cache, only "edit
        // caption" is offered, and only when logged in.
        if (melribex.isMine() && hasCache) {
            builder.a(R.string.fg_string_edit, Graphics.tintedDrawable(R.drawable.fg_ic_pencil, Styles.iconColor()),
                    context.getString(R.string.fg_string_edit));
            listener.addListener(R.string.fg_string_edit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        // The nested sheet declares its own listener and builder, which shadow the
                        // outer ones, so its item ids do not collide with the outer sheet's.
                        CompositionDialogOnClickListener listener = new CompositionDialogOnClickListener();
                        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context).a(listener);
                        builder.a(R.string.fg_string_edit_melribex, Graphics.tintedDrawable(R.drawable.fg_ic_pencil, Styles.iconColor()),
                                context.getString(R.string.fg_string_edit_melribex));
                        listener.addListener(R.string.fg_string_edit_melribex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Edit melribex goes through onEditClick, which builds the
                                // editable copy and opens the editor.
                                onEditClick(view);
                            }
                        });
                        builder.a(R.string.fg_string_edit_caption, Graphics.tintedDrawable(R.drawable.fg_ic_pencil, Styles.iconColor()),
                                context.getString(R.string.fg_string_edit_caption));
                        listener.addListener(R.string.fg_string_edit_caption, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Edit caption goes through onAddMusicClick, which checks login
                                // again before opening CaptionActivity.
                                onAddMusicClick(view);
                            }
                        });
                        builder.a();
                    } else {
                        RegisterStartActivity.start(context, R.string.fg_string_get_your_account_edit_melribex, EntryPoint.Caption);
                    }
                }
            });
        } else if (melribex.isMine() && UserManager.getInstance().isLoggedIn()) {
            builder.a(R.string.fg_string_edit_caption, Graphics.tintedDrawable(R.drawable.fg_ic_pencil, Styles.iconColor()),
                    context.getString(R.string.fg_string_edit_caption));
            listener.addListener(R.string.fg_string_edit_caption, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAddMusicClick(view);
                }
            });
        }

        // Hide and Show depend on the exact status string, so at most one of them appears. A
        // melribex whose status is neither PUBLIC nor HIDDEN gets neither. Both go through
        // onAuxiliaryClick's confirmation.
        if (melribex.isMine() && UserManager.getInstance().isLoggedIn() && "PUBLIC".equals(melribex.getStatus())) {
            builder.a(R.string.fg_string_hide, Graphics.tintedDrawable(R.drawable.fg_ic_lock, Styles.iconColor()),
                    context.getString(R.string.fg_string_hide));
            listener.addListener(R.string.fg_string_hide, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAuxiliaryClick(view);
                }
            });
        }

        if (melribex.isMine() && UserManager.getInstance().isLoggedIn() && "HIDDEN".equals(melribex.getStatus())) {
            builder.a(R.string.fg_string_show, Graphics.tintedDrawable(R.drawable.fg_ic_lock, Styles.iconColor()),
                    context.getString(R.string.fg_string_show));
            listener.addListener(R.string.fg_string_show, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAuxiliaryClick(view);
                }
            });
        }

        // Report appears only for a melribex that is not the user's own, and it asks for a yes or
        // no confirmation before sending anything.
        if (!melribex.isMine()) {
            builder.a(R.string.fg_string_report_inappropriate, Graphics.tintedDrawable(R.drawable.fg_icon_flag, Styles.iconColor()),
                    context.getString(R.string.fg_string_report_inappropriate));
            listener.addListener(R.string.fg_string_report_inappropriate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // view.melribex is checked again at click time, because the sheet may outlive
                    // the melribex it was built for.
                    if (view.melribex != null) {
                        new AlertDialog.Builder(activity).setCancelable(true)
                                .setMessage(R.string.fg_string_report_melribex_confirmation)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(R.string.fg_string_no, null)
                                .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ReportMelribexCommand command = new ReportMelribexCommand();
                                        command.callbacks = new ReportMelribexCommand.Callbacks() {
                                            @Override
                                            public void onFinish(boolean b) {
                                                // The result is shown in a dialog either way: a
                                                // reported message on success, and a network error
                                                // message otherwise.
                                                if (b) {
                                                    Dialogs.showMessage(activity, R.string.fg_string_report_melribex_reported);
                                                } else {
                                                    Dialogs.showMessage(activity, R.string.fg_string_error_network);
                                                }
                                            }
                                        };
                                        // The id is read at confirmation time, from whatever the
                                        // view holds then.
                                        command.melribexId = view.melribex.getCloudId();
                                        httpClient.execute(command);
                                    }
                                }).show();
                    }
                }
            });
        }

        // Delete has three dialogs. Logged in, it is a plain confirm. Logged out with a cloud
        // melribex, there is a three-way choice. Logged out with a local-only melribex, it is a
        // confirm that deletes locally.
        if (melribex.isMine()) {
            builder.a(R.string.fg_string_delete, Graphics.tintedDrawable(R.drawable.fg_icon_delete, Styles.iconColor()),
                    context.getString(R.string.fg_string_delete));
            listener.addListener(R.string.fg_string_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view.melribex != null) {
                        // The helper's activity is set before any dialog below reads
                        // helper.activity. The listeners get the helper, so they act on the
                        // melribex captured here.
                        MelribexDeletionHelper helper = new MelribexDeletionHelper(view.melribex);
                        helper.activity = activity;
                        if (helper.melribex != null) {
                            // Logged in, a plain yes or no confirm deletes through
                            // ConfirmDeleteListener.
                            if (UserManager.getInstance().isLoggedIn()) {
                                new AlertDialog.Builder(helper.activity).setCancelable(true)
                                        .setMessage(R.string.fg_string_delete_melribex_confirm_message)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton(R.string.fg_string_no, null)
                                        .setPositiveButton(R.string.fg_string_yes, new MelribexDeletionHelper.ConfirmDeleteListener(helper))
                                        .show();
                            } else if (helper.melribex.isInCloud()) {
                                // Signed out with an uploaded melribex: let the user pick the link, the video or both
                                new AlertDialog.Builder(helper.activity).setCancelable(true)
                                        .setMessage(R.string.fg_string_delete_melribex_confirm_message_url)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton(R.string.fg_string_delete_link, new MelribexDeletionHelper.DeleteLinkListener(helper))
                                        .setNeutralButton(R.string.fg_string_delete_video, new MelribexDeletionHelper.DeleteVideoListener(helper))
                                        .setPositiveButton(R.string.fg_string_delete_both, new MelribexDeletionHelper.DeleteBothListener(helper))
                                        .show();
                            } else {
                                // A local-only melribex gets a yes or no confirm whose yes deletes
                                // it through DeleteLocalListener.
                                new AlertDialog.Builder(helper.activity).setCancelable(true)
                                        .setMessage(R.string.fg_string_delete_melribex_confirm_message)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setNegativeButton(R.string.fg_string_no, null)
                                        .setPositiveButton(R.string.fg_string_yes, new MelribexDeletionHelper.DeleteLocalListener(helper))
                                        .show();
                            }
                        }
                    }
                }
            });
        }

        // Report is added when the melribex is not the user's own and Delete when it is, so this
        // sheet always has at least one item.
        builder.a();
    }

    /**
     * Set through the public facebookListener field. share receives the text and the melribex's
     * web URL.
     */
    public interface OnFacebookInteractionListener {
        void share(String text, String url);
    }

    /**
     * Marks the channelType parameter of trackShare. It declares no elements, and the values used
     * are 0, 1 and 2, which trackShare maps to Facebook, Twitter and Instagram.
     */
    public @interface ChannelType {
    }

    /**
     * The name of the value is given to the share helper. Profile picks the Profile_* registration
     * entry points and Channel sets the "InApp Location" property. Every other value picks the
     * Detail_* entry points.
     */
    public enum Container {
        Creation, HomeFeed, Detail, Profile, Channel, HashtagSearch, Music, Other
    }
}
