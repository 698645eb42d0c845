/*
 * Links track row callbacks to an activity and to one shared PreviewPlayer. Buying opens the
 * track's buy URL, an unavailable preview shows a message dialog, and using a preview starts the
 * creation flow with a started event. Expanding a row collapses any other row it is tracking, then
 * restarts the player on the new track's preview and shows that row's speaker. The current row is
 * held through a weak reference, and the player's completion callback hides that row's speaker.
 */
package com.dalviza.melribex.music;

import android.content.Intent;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.api.music.Tracks;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.util.Strings;

import java.lang.ref.WeakReference;

public class TrackViewListenerAdapter extends TrackView.SimpleTrackViewListener {
    private RxBaseActivity activity = null;
    /**
     * When non-empty, this is added to the started event as the "Artist Page Name" property.
     */
    String artistPageName = null;
    private final MelribexStartedEvent.EntryPoint entryPoint;
    private PreviewPlayer previewPlayer = null;

    /**
     * A weak reference, so the adapter does not keep a scrolled-away row alive; it starts empty.
     */
    private WeakReference<TrackView> trackViewRef = new WeakReference<>(null);

    public TrackViewListenerAdapter(RxBaseActivity activity, MelribexStartedEvent.EntryPoint entryPoint, PreviewPlayer previewPlayer) {
        this.activity = activity;
        this.entryPoint = entryPoint;
        this.previewPlayer = previewPlayer;

        // This replaces any listener already set on the player, so completion events reach only
        // this adapter.
        this.previewPlayer.listener = new PreviewPlayer.SimplePreviewPlayerListener() {
            @Override
            public final void onPlaybackComplete() {
                // Nothing happens if no row is tracked or the tracked row has been collected.
                if (TrackViewListenerAdapter.this.trackViewRef.get() != null) {
                    TrackViewListenerAdapter.this.trackViewRef.get().setSpeakerVisible(false);
                }
            }
        };
    }

    @Override
    public final void onBuyTrack(Track track) {
        // An ACTION_VIEW intent with the buy URL, so the system picks the app that opens it.
        Activities.startActivity(activity, new Intent(Intent.ACTION_VIEW).setData(track.getBuyUrl()));
    }

    @Override
    public final void onPreviewUnavailable() {
        Dialogs.createMessageDialogByResId(activity, R.string.fg_string_cant_use_preview);
    }

    @Override
    public final void onUsePreview(Track track) {
        CreationFlowHelper creationFlowHelper = new CreationFlowHelper(activity);
        creationFlowHelper.audioInfo = Tracks.toAudioInfo(track);
        MelribexStartedEvent event = new MelribexStartedEvent(entryPoint);
        String artistName = artistPageName;
        if (!Strings.isEmpty(artistName)) {
            event = event.putProperty("Artist Page Name", (Object) artistName);
        }
        // With a null track the event is sent without a title and artist.
        if (track != null) {
            event = event.withTrackAndArtist(track.getTitle(), track.getArtistName());
        }
        creationFlowHelper.setStartedEvent(event).launch();
    }

    @Override
    public final void onTrackCollapsed(TrackView compactTrackView, Track track) {
        previewPlayer.stopIfPlaying(track.getPreviewUrl());
        compactTrackView.setSpeakerVisible(false);
    }

    @Override
    public final void onTrackExpanded(TrackView compactTrackView, Track track) {
        // Any other expanded row is collapsed first, which for a row using this adapter stops its
        // preview, before the player is reset and restarted here.
        updateCurrentView(compactTrackView);
        previewPlayer.resetPlayer();
        previewPlayer.play(track.getPreviewUrl());
        compactTrackView.setSpeakerVisible(true);
    }
    /**
     * Four cases. With no tracked row, the given view is adopted. With null, the tracked row is
     * collapsed and cleared. With a different view, the old row is collapsed and the new one
     * adopted. With the same view, nothing changes; for example, expanding row B while A is
     * tracked collapses A and then tracks B.
     */
    private synchronized void updateCurrentView(TrackView trackView) {
        if (trackViewRef.get() == null) {
            trackViewRef = new WeakReference<>(trackView);
        } else if (trackView == null) {
            trackViewRef.get().collapse();
            trackViewRef = new WeakReference<>(null);
        } else if (!trackViewRef.get().equals(trackView)) {
            trackViewRef.get().collapse();
            trackViewRef = new WeakReference<>(trackView);
        }
    }
}
