/*
 * Static helpers that read fields of a Melribex model and answer questions about it for callers.
 * The status, caption and music checks wrap the melribex in Optional, so a null melribex or a
 * missing field gives a fixed default instead of an exception. getDimension and getVideoUrl both
 * go through getVideoAsset, so how that picks a video decides their results too. The class keeps
 * no state of its own; it reads the application context for resources and the clipboard, and the
 * login state for the creator check. List helpers remove repeated entries and find positions by
 * id.
 */
package com.dalviza.melribex.api.melribex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTInteractiveActionEvent;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Flipagrams {

    /**
     * One immutable empty list that callers can share instead of allocating their own.
     */
    public static final List<Melribex> EMPTY_LIST = Collections.emptyList();

    public static boolean isFeatured(Melribex melribex) {
        // A null melribex or a null feature both give false.
        return Optional.ofNullable(melribex).map(Melribex::getFeature).isPresent();
    }

    public static boolean isNonPublic(Melribex melribex) {
        // A null melribex or null status counts as non-public, so this is the exact opposite of
        // isPublic for every input.
        return Optional.ofNullable(melribex).map(Melribex::getStatus).map(s -> !s.equals(MelribexStatus.PUBLIC.name())).orElse(true);
    }

    public static boolean isPublic(Melribex melribex) {
        // Only an exact match with the PUBLIC constant's name counts; null melribex or status
        // gives false.
        return Optional.ofNullable(melribex).map(Melribex::getStatus).map(s -> s.equals(MelribexStatus.PUBLIC.name())).orElse(false);
    }

    public static boolean isCreatedByCurrentUser(Melribex melribex) {
        // The filter drops the creator id when nobody is logged in, so getCurrentUser is only
        // called for a logged-in user and the result falls back to false otherwise.
        return Optional.ofNullable(melribex)
                .map(Melribex::getCreatedBy)
                .map(User::getId)
                .filter(creatorId -> AuthApi.isLoggedIn())
                .map(creatorId -> AuthApi.getCurrentUser().getId().equals(creatorId))
                .orElse(false);
    }

    public static long getTotalDuration(Melribex melribex) {
        // A null melribex or null moments list sums to 0; durations 1500 and 2500 give 4000.
        return Stream.of(Optional.ofNullable(melribex).map(Melribex::getMoments).orElse(new ArrayList<>()))
                .map(Moment::getDuration)
                .reduce((a, b) -> a + b)
                .orElse(0L);
    }

    public static Dimension getDimension(Melribex melribex) {
        // Checks portrait, then landscape, then square, and falls back to PORTRAIT when none
        // match. The melribex must not be null, since getVideoAsset reads it directly.
        Asset videoAsset = Flipagrams.getVideoAsset(melribex);
        return Assets.isPortrait(videoAsset) ? Dimension.PORTRAIT
                : Assets.isLandscape(videoAsset) ? Dimension.LANDSCAPE
                : Assets.isSquare(videoAsset) ? Dimension.SQUARE
                : Dimension.PORTRAIT;
    }

    /**
     * Uses the covers list when it has entries and the original cover only when the list is null
     * or empty. The melribex itself must not be null.
     */
    public static Asset getCoverAsset(Melribex melribex, int minRequiredSize) {
        if (melribex.getCovers() != null && !melribex.getCovers().isEmpty())
            return Assets.findClosestSize(melribex.getCovers(), minRequiredSize);
        return melribex.getOriginalCover();
    }

    public static Asset getVideoAsset(Melribex melribex) {
        // Sized videos take priority and the original video is used only when the list is null or
        // empty; the melribex must not be null.
        if (melribex.getVideos() != null && !melribex.getVideos().isEmpty())
            return Assets.pickBySize(melribex.getVideos());
        return melribex.getOriginalVideo();
    }

    @NonNull
    public static Uri getVideoUrl(Melribex melribex) {
        // The result is non-null only when a video asset is found, so the melribex needs either a
        // video in its list or an original video.
        return getVideoAsset(melribex).getUrl();
    }

    @NonNull
    public static String getMusicAttribution(Melribex melribex) {
        // No music gives an empty string, so callers can show the result without a null check.
        if (melribex.getMusic() == null) return "";

        Music music = melribex.getMusic();
        // With both parts present the string resource gets the title as the first format argument
        // and the artist as the second; with one part only that part is returned unformatted.
        if (music.getTrackTitle() != null && music.getArtistName() != null) {
            return String.format(MelribexApplication.getAppContext().getString(R.string.fg_string_music_attribution_format), music.getTrackTitle(), music.getArtistName());
        } else if (music.getTrackTitle() != null) {
            return music.getTrackTitle();
        } else if (music.getArtistName() != null) {
            return music.getArtistName();
        } else {
            return "";
        }
    }

    @JsonIgnore
    public static float getAspectRatio(Melribex melribex) {
        // Starting at 1 by 1 gives a ratio of 1.0 when the melribex has no video info at all.
        int w = 1, h = 1;
        // Unlike getVideoAsset, the original video comes first here and the list is only a
        // fallback; a 1080 wide, 1920 high video gives 0.5625.
        if (melribex.getOriginalVideo() != null) {
            h = melribex.getOriginalVideo().getHeight();
            w = melribex.getOriginalVideo().getWidth();
        } else if (melribex.getVideos() != null && melribex.getVideos().size() > 0) {
            Asset video = melribex.getVideos().get(0);
            h = video.getHeight();
            w = video.getWidth();
        }
        return ((float) w) / h;
    }

    public static boolean copyLink(Melribex melribex) {
        // Any null on the way, such as a missing URL or clipboard service, returns false. The clip
        // is set before the event is built, so a null hit while sending the event still returns
        // false after the link was copied.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) MelribexApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("melribex_url", melribex.getUrl().toString()));
            MelribexTTInteractiveActionEvent event = MelribexTTInteractiveActionEvent.create();
            event.targetId = melribex.getId();
            event.detail = melribex.getRecommendationRequestId();
            event.actionName = "copy_link";
            event.extra = melribex.getSource();
            event.send();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @NonNull
    public static List<Melribex> removeDuplicates(@NonNull List<Melribex> flipagrams) {
        // Keeps the first entry for each id and drops a later one whose id or similarId matches
        // any id or similarId seen earlier. Ids of dropped entries are still recorded, so A(id 1),
        // then B(id 1, similar 2), then C(id 2) keeps only A. Empty ids never match anything.
        ArrayList<Melribex> result = new ArrayList<>(flipagrams.size());
        // Worst case every melribex has two ids to look for
        Set<String> seenIds = new ArraySet<>(flipagrams.size() * 2);
        for (Melribex melribex : flipagrams) {
            String id = melribex.getId();
            String similarId = melribex.getSimilarId();
            if ((TextUtils.isEmpty(id) || !seenIds.contains(id))
                    && (TextUtils.isEmpty(similarId) || !seenIds.contains(similarId))) {
                result.add(melribex);
            }
            if (!TextUtils.isEmpty(id)) {
                seenIds.add(id);
            }
            if (!TextUtils.isEmpty(similarId)) {
                seenIds.add(similarId);
            }
        }

        return result;
    }

    public static int indexOfId(List<Melribex> flipagrams, String id) {
        for (int i = 0; i < flipagrams.size(); i++) {
            // Null entries and entries without an id are skipped, so a null id argument never
            // matches and gives -1; the first match wins.
            if (flipagrams.get(i) != null && flipagrams.get(i).getId() != null && flipagrams.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasSameId(Melribex melribex, Melribex other) {
        // False when either melribex is null or the first one's id is null. A null id on the
        // other melribex also gives false.
        return melribex != null && other != null && melribex.getId() != null && melribex.getId().equals(other.getId());
    }

    /**
     * Every asset the melribex carries: the sized covers and videos, then the original cover and
     * video. Missing lists and assets are skipped.
     */
    @NonNull
    public static List<Asset> getAssets(Melribex melribex) {
        final List<Asset> assets = new ArrayList<>();
        // A null melribex gives an empty, modifiable list instead of null.
        if (melribex != null) {
            if (melribex.getCovers() != null) assets.addAll(melribex.getCovers());
            if (melribex.getVideos() != null) assets.addAll(melribex.getVideos());
            if (melribex.getOriginalCover() != null) assets.add(melribex.getOriginalCover());
            if (melribex.getOriginalVideo() != null) assets.add(melribex.getOriginalVideo());
        }
        return assets;
    }

    /**
     * True for no melribex, or one the server marks deleted or moved.
     */
    public static boolean isUnavailable(Melribex melribex) {
        if (melribex == null) return true;
        final String status = melribex.getStatus();
        // Comparing from the constant side makes a null status count as available.
        return MelribexStatus.USER_DELETED.name().equals(status)
                || MelribexStatus.ADMIN_DELETED.name().equals(status)
                || MelribexStatus.MOVED.name().equals(status);
    }

    /**
     * Comments are closed on a melribex that is unavailable or not public.
     */
    public static boolean isCommentingDisabled(Melribex melribex) {
        return isUnavailable(melribex) || isNonPublic(melribex);
    }

    public static boolean hasCaption(Melribex melribex) {
        // A caption whose text is empty counts as no caption.
        return Optional.ofNullable(melribex).map(Melribex::getCaption).map(RichText::getText)
                .map(text -> !TextUtils.isEmpty(text)).orElse(false);
    }

    public static boolean hasMusic(Melribex melribex) {
        // Music counts as present even when its title and artist are both missing.
        return melribex != null && melribex.getMusic() != null;
    }

    public static boolean hasArtistName(Melribex melribex) {
        return Optional.ofNullable(melribex).map(Melribex::getMusic).map(Music::getArtistName)
                .map(name -> !TextUtils.isEmpty(name)).orElse(false);
    }

    /**
     * The first URL item of the caption, as written there.
     */
    public static Optional<String> getOutlinkUrl(Melribex melribex) {
        final List<RichTextItem> items = Optional.ofNullable(melribex).map(Melribex::getCaption)
                .map(RichText::getTextItems).orElse(null);
        if (items != null) {
            for (RichTextItem item : items) {
                // Null items and URL items with empty text are skipped, and an empty Optional
                // comes back when no item qualifies.
                if (item != null && "URL".equals(item.getTextType()) && !TextUtils.isEmpty(item.getText())) {
                    return Optional.of(item.getText());
                }
            }
        }
        return Optional.empty();
    }

    /**
     * True when the melribex reached the viewer through a reflip, i.e. it carries reflips.
     */
    public static boolean isReflip(Melribex melribex) {
        return melribex != null && melribex.getReflips() != null && !melribex.getReflips().isEmpty();
    }

    /**
     * True for a reflip whose first reflipping user is verified.
     */
    public static boolean isReflipVerified(Melribex melribex) {
        // isReflip runs first, so get(0) only runs on a non-null, non-empty list; a missing reflip
        // user or verified flag gives false.
        return isReflip(melribex)
                && Optional.ofNullable(melribex.getReflips().get(0)).map(Reflip::getReflippedBy)
                        .map(User::getVerified).map(Boolean.TRUE::equals).orElse(false);
    }

}
