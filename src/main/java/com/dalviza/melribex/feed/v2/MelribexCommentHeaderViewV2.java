/*
 * Fills the comments header from one melribex on each setMelribex call. It sets the relative time,
 * then a joined tag line, the caption and a "title - artist" music line, hiding each part that has
 * no data. A tap on the music line reads the current melribex and sends an attribution event, a
 * tapped event and one impression event per buy link, in that order. It then opens the music
 * detail dialog. Finally an A/B test flag can hide the tags and caption again, overriding the
 * earlier branches.
 */
package com.dalviza.melribex.feed.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.music.MusicLink;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.metrics.events.music.MusicAttributionEvent;
import com.dalviza.melribex.metrics.events.music.MusicAttributionImpressionsEvent;
import com.dalviza.melribex.metrics.events.music.MusicAttributionTappedEvent;
import com.dalviza.melribex.profile.MusicDetailDialog;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.RichTextView;

import java.util.List;

/**
 * Header above the comments. It shows the time, tags, caption and music attribution for one
 * melribex.
 */
public class MelribexCommentHeaderViewV2 extends FrameLayout {

    /**
     * Holds the melribex last passed to setMelribex, which may be null. The music click listener
     * reads this field at tap time.
     */
    Melribex melribex;

    private TextView timeView;
    private TextView musicTitleView;
    private TextView musicAttributionView;
    private TextView tagsView;
    private RichTextView captionView;
    private View tagsContainer;

    public MelribexCommentHeaderViewV2(Context context) {
        this(context, null);
    }

    public MelribexCommentHeaderViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexCommentHeaderViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this frame before the lookups below, which would otherwise
        // find nothing.
        inflate(context, R.layout.view_comments_header_v2, this);

        timeView = (TextView) findViewById(R.id.txtTime);
        tagsView = (TextView) findViewById(R.id.tags);
        captionView = (RichTextView) findViewById(R.id.caption);
        tagsContainer = findViewById(R.id.tagsContainer);
        musicTitleView = (TextView) findViewById(R.id.music_title);
        musicAttributionView = (TextView) findViewById(R.id.music_attribution);
    }

    public void setMelribex(Melribex f) {
        melribex = f;
        // A null melribex only clears the texts. Container visibility and any music click
        // listener stay as the previous melribex left them.
        if (melribex == null) {
            timeView.setText("");
            tagsView.setText("");
            captionView.setText("");
            musicTitleView.setText("");
            musicAttributionView.setText("");
            return;
        }

        // Any non-null melribex must have a creation date here.
        timeView.setText(Strings.getTimeAgo(melribex.getDateCreated().getTime()));

        // A null or empty tag list hides the whole tag container.
        if (melribex.getTags() != null && !melribex.getTags().isEmpty()) {
            tagsContainer.setVisibility(VISIBLE);
            // The tagged label, a space and the tag texts joined by ", " form the line. Tags "a"
            // and "b" give the label followed by " a, b".
            tagsView.setText(getResources().getString(R.string.fg_string_tagged) + " " +
                    Stream.of(melribex.getTags()).map(t -> t.getText()).collect(Collectors.joining(", ")));
        } else {
            tagsContainer.setVisibility(GONE);
        }

        if (melribex.getCaption() != null) {
            captionView.setVisibility(VISIBLE);
            // The link colour is set before the rich text on every bind.
            captionView.setLinkColor(getResources().getColor(R.color.fg_color_darkest_gray));
            captionView.setRichText(melribex.getCaption());
        } else {
            captionView.setVisibility(GONE);
        }

        if (Flipagrams.hasMusic(melribex)) {
            musicTitleView.setText(getResources().getString(R.string.fg_string_music) + ":");
            musicTitleView.setVisibility(VISIBLE);
            // A track titled "Song" by artist "Band" is shown as "Song - Band".
            musicAttributionView.setText(melribex.getMusic().getTrackTitle() + " - " + melribex.getMusic().getArtistName());
            musicAttributionView.setVisibility(VISIBLE);

            // The listener reads the field when tapped, not when attached. A later setMelribex
            // therefore changes which melribex the tap reports.
            musicAttributionView.setOnClickListener(v -> {
                // A melribex whose music has been cleared by tap time sends no events and opens no
                // dialog.
                if (melribex.getMusic() != null) {
                    MusicAttributionEvent attributionEvent = new MusicAttributionEvent();
                    String artist = melribex.getMusic().getArtistName();
                    String title = melribex.getMusic().getTrackTitle();
                    attributionEvent.properties.put("Artist", artist);
                    attributionEvent.properties.put("Title", title);
                    List<MusicLink> linkStores = melribex.getMusic().getBuyLinks();
                    // Each of the three store flags starts false. It becomes true when any buy
                    // link's store name matches case-insensitively. Unknown store names change
                    // nothing, and repeated names only set the same flag again.
                    attributionEvent.properties.put("Spotify", false);
                    attributionEvent.properties.put("Itunes", false);
                    attributionEvent.properties.put("AppleMusic", false);
                    if (null != linkStores) {
                        for (MusicLink mls : linkStores) {
                            if ("Spotify".equalsIgnoreCase(mls.getStoreName())) {
                                attributionEvent.properties.put("Spotify", true);
                            } else if ("Itunes".equalsIgnoreCase(mls.getStoreName())) {
                                attributionEvent.properties.put("Itunes", true);
                            } else if ("Apple Music".equalsIgnoreCase(mls.getStoreName())) {
                                attributionEvent.properties.put("AppleMusic", true);
                            }
                        }
                    }
                    // The attribution event is sent before the tapped and impression events, and
                    // the dialog opens after all of them.
                    attributionEvent.send();

                    MusicAttributionTappedEvent tappedEvent = new MusicAttributionTappedEvent();
                    Melribex tapped = melribex;
                    tappedEvent.melribexId = tapped.getId();
                    // The creator's id is sent when a creator exists, and null otherwise.
                    tappedEvent.userId = Optional.ofNullable(tapped.getCreatedBy()).map(user -> user.getId()).orElse(null);
                    if (tapped.getMusic() != null) {
                        Music music = tapped.getMusic();
                        tappedEvent.artistName = music.getArtistName();
                        tappedEvent.artistId = music.getArtistId();
                        tappedEvent.songTitle = music.getTrackTitle();
                        Track track = music.getTrack();
                        if (track != null) {
                            // When a track is present its fields overwrite those from the music.
                            // Music artist "A" with track artist "B" sends "B".
                            tappedEvent.artistName = track.getArtistName();
                            tappedEvent.artistId = track.getArtistId();
                            tappedEvent.songTitle = track.getTitle();
                            tappedEvent.trackId = track.getId();
                        }
                    }
                    tappedEvent.send();

                    // The buy links are read again from the music, so impressions follow the same
                    // list the store flags were built from.
                    List<MusicLink> impressionLinks = melribex.getMusic().getBuyLinks();
                    if (impressionLinks != null) {
                        // One impression event is sent per buy link, each carrying the melribex,
                        // creator and music fields plus that link's store name. With no links, no
                        // impression events are sent.
                        for (MusicLink mls : impressionLinks) {
                            MusicAttributionImpressionsEvent impressionsEvent = new MusicAttributionImpressionsEvent();
                            Melribex shown = melribex;
                            impressionsEvent.melribexId = shown.getId();
                            impressionsEvent.userId = Optional.ofNullable(shown.getCreatedBy()).map(user -> user.getId()).orElse(null);
                            if (shown.getMusic() != null) {
                                Music music = shown.getMusic();
                                impressionsEvent.artistName = music.getArtistName();
                                impressionsEvent.artistId = music.getArtistId();
                                impressionsEvent.songTitle = music.getTrackTitle();
                                Track track = music.getTrack();
                                if (track != null) {
                                    impressionsEvent.artistName = track.getArtistName();
                                    impressionsEvent.artistId = track.getArtistId();
                                    impressionsEvent.songTitle = track.getTitle();
                                    impressionsEvent.trackId = track.getId();
                                }
                            }
                            // Each impression carries the store name of its own link as the
                            // attribution source.
                            impressionsEvent.attributionSource = mls.getStoreName();
                            impressionsEvent.send();
                        }
                    }

                    MusicDetailDialog.show(getContext(), melribex);
                }
            });
        } else {
            musicTitleView.setVisibility(GONE);
            musicAttributionView.setVisibility(GONE);
        }

        // Runs last, so while the flag is on the tags and caption stay hidden even when the
        // melribex has them.
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.DETAIL_NEW_DESIGN)) {
            tagsContainer.setVisibility(GONE);
            captionView.setVisibility(GONE);
        }
    }

    public void setRichTextCaptionClickListener(RichTextView.OnRichTextItemClickedListener listener) {
        // Sets the listener for items inside the caption's rich text.
        captionView.setOnRichTextItemClickedListener(listener);
    }
}
