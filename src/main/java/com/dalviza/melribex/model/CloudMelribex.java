/*
 * Adapts a server-side FullyPopulatedMelribex to the Melribex interface, answering each query from
 * the wrapped object and deriving values such as ownership, visibility state, aspect ratio and
 * total duration. Platform-model posts become the same wrapped type by converting them to a
 * Jackson JSON tree and parsing that tree with Parser. The wrapped object can be replaced later
 * through updateFromJson or updateMelribex, and equals and hashCode follow its id. Parceling
 * writes the wrapped object as a single value.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.model.cloud.Asset;
import com.dalviza.melribex.model.cloud.MelribexCounts;
import com.dalviza.melribex.model.cloud.FullyPopulatedMelribex;
import com.dalviza.melribex.model.cloud.MinimallyPopulatedUser;
import com.dalviza.melribex.model.cloud.Moment;
import com.dalviza.melribex.model.cloud.Music;
import com.dalviza.melribex.model.cloud.Parser;
import com.dalviza.melribex.model.cloud.Reflip;
import com.dalviza.melribex.util.Assets;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.UserManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Read-only view over a FullyPopulatedMelribex. Local-only accessors throw IllegalStateException,
 * so callers must check isLocalMelribex() first.
 */
public class CloudMelribex implements Parcelable, Melribex {
    /**
     * Wraps each element in iteration order; an empty collection gives an empty list.
     */
    public static List<Melribex> create(Collection<FullyPopulatedMelribex> flipagrams) {
        List<Melribex> dtos = new ArrayList<>();
        for (FullyPopulatedMelribex melribex : flipagrams) {
            dtos.add(new CloudMelribex(melribex));
        }
        return dtos;
    }

    /**
     * Wraps posts that came in the platform model, read again from the same JSON.
     */
    public static List<Melribex> fromPlatform(Collection<com.dalviza.melribex.api.melribex.Melribex> flipagrams) {
        List<Melribex> dtos = new ArrayList<>();
        for (com.dalviza.melribex.api.melribex.Melribex melribex : flipagrams) {
            dtos.add(fromPlatform(melribex));
        }
        return dtos;
    }

    public static CloudMelribex fromPlatform(com.dalviza.melribex.api.melribex.Melribex melribex) {
        // Goes through a JSON tree so the wrapped object is built by Parser.parseMelribex, not
        // taken from the platform class directly.
        return new CloudMelribex(Parser.parseMelribex(Json.getMapper().valueToTree(melribex)));
    }

    private FullyPopulatedMelribex melribex;

    public CloudMelribex(FullyPopulatedMelribex melribex) {
        this.melribex = melribex;
    }

    @Override
    public boolean isReflipped() {
        return this.melribex.isReflipped();
    }

    @Override
    public boolean isReflip() {
        // True only when the reflips list exists and has at least one entry; a null list counts as
        // no reflip.
        return this.melribex.getReflips() != null && !this.melribex.getReflips().isEmpty();
    }

    @Override
    public boolean isMine() {
        // Compares the logged-in user's id with the creator's id; false when nobody is logged in
        // or the post has no creator.
        User user = UserManager.getInstance().currentUser;
        if (user != null) {
            MinimallyPopulatedUser createdBy = melribex.getCreatedBy();
            if (createdBy != null) {
                return user.getId().equals(createdBy.getId());
            }
        }
        return false;
    }

    @Override
    public List<Reflip> getReflips() {
        return melribex.getReflips();
    }

    @Override
    public boolean hasOwner() {
        return melribex.getCreatedBy() != null;
    }

    @Override
    public User getCreatedBy() {
        MinimallyPopulatedUser createdBy = melribex.getCreatedBy();
        if (createdBy == null) {
            return null;
        }
        return new CloudUser(createdBy);
    }

    @Override
    public String getStatus() {
        return this.melribex.getStatus();
    }

    @Override
    public boolean isPublic() {
        return "PUBLIC".equals(melribex.getStatus());
    }

    @Override
    public boolean isCloudMelribex() {
        return true;
    }

    @Override
    public boolean isLocalMelribex() {
        return false;
    }

    @Override
    public CloudMelribex getAsCloudMelribex() {
        return this;
    }

    @Override
    public LocalMelribex getAsLocalMelribex() {
        throw new IllegalStateException("I'm not a local melribex");
    }

    @Override
    public Long getLocalId() {
        throw new IllegalStateException("I'm not a local melribex");
    }

    @Override
    public String getCloudId() {
        return melribex.getId();
    }

    @Override
    public boolean hasTitle() {
        // A title needs non-empty text, while hasCaption only checks that a caption object is
        // present.
        return !Strings.isEmpty(melribex.getTitle());
    }

    @Override
    public boolean hasCaption() {
        return melribex.getCaption() != null;
    }

    @Override
    public String getTitle() {
        return melribex.getTitle();
    }

    @Override
    public RichText getCaption() {
        return melribex.getCaption();
    }

    @Override
    public boolean isInCloud() {
        return true;
    }

    @Override
    public Uri getDataUri() {
        throw new IllegalStateException("I'm not a local melribex");
    }

    @Override
    public Uri getWebUri() {
        return melribex.getUrl();
    }

    @Override
    public Uri getShortUrl() { return melribex.getShortUrl(); }

    @Override
    public Uri getVideoUri(int displayMinDim) {
        // Integer.MAX_VALUE asks for the original. Otherwise Assets.findClosestAsset picks the
        // listed video closest to displayMinDim. With no listed videos, the original is used
        // whatever dimension is requested.
        if (melribex.getVideos() == null || melribex.getVideos().size() == 0 || displayMinDim == Integer.MAX_VALUE) {
            return melribex.getOriginalVideo().getUrl();
        }
        Asset video = Assets.findClosestAsset(melribex.getVideos(), displayMinDim);
        return video.getUrl();
    }

    @Override
    public Uri getCoverUri(int displayMinDim) {
        // Same choice as getVideoUri, applied to the cover images.
        if (melribex.getCovers() == null || melribex.getCovers().size() == 0 || displayMinDim == Integer.MAX_VALUE) {
            return melribex.getOriginalCover().getUrl();
        }
        Asset video = Assets.findClosestAsset(melribex.getCovers(), displayMinDim);
        return video.getUrl();
    }

    @Override
    public long getCreatedTime() {
        return melribex.getDateCreated().getTime();
    }

    @Override
    public long getUpdatedTime() {
        return melribex.getDateUpdated().getTime();
    }

    @Override
    public long getTotalDuration() {
        long duration = 0;
        // Sums every moment's duration, so a post with no moments gives 0.
        for (Moment mo : melribex.getMoments()) {
            duration += mo.getDuration();
        }
        return duration;
    }

    @Override
    public boolean hasAudio() {
        return melribex.getMusic() != null;
    }

    @Override
    public String getAudioDescription() {
        String description = "";
        if (hasAudio()) {
            Music music = melribex.getMusic();
            // When both title and artist exist they go through the localized attribution format. A
            // single one is used as it is. With neither, or with no music, the result stays the
            // empty string.
            if (music.getTrackTitle() != null && music.getArtistName() != null) {
                description = String.format(MelribexApplication.getInstance().getString(R.string.fg_string_music_attribution_format),
                        music.getTrackTitle(), music.getArtistName());
            } else if (music.getTrackTitle() != null) {
                description = music.getTrackTitle();
            } else if (music.getArtistName() != null) {
                description = music.getArtistName();
            }
        }
        return description;
    }

    @Override
    public int frameCount() {
        return melribex.getMoments().size();
    }

    @Override
    public boolean hasAutoTime() {
        return !Strings.isEmpty(melribex.getAutotime());
    }

    @Override
    public AutoTime getAutoTime() {
        String autoTime = melribex.getAutotime();
        // Matches the stored string exactly, case included, against each constant's enum name:
        // "INSTAGRAM" gives INSTAGRAM, while "Instagram" or a null value gives null.
        for (AutoTime time : AutoTime.values()) {
            if (time.name().equals(autoTime)) { return time; }
        }
        return null;
    }

    @Override
    public float getAspectRatio() {
        // Starts at 1 by 1, so a post with no usable dimensions reports a ratio of 1.0.
        int width = 1;
        int height = 1;

        if (melribex != null && melribex.getOriginalVideo() != null &&
                melribex.getOriginalVideo().getHeight() != null && melribex.getOriginalVideo().getWidth() != null) {

            height = melribex.getOriginalVideo().getHeight();
            width = melribex.getOriginalVideo().getWidth();

        } else if (melribex.getVideos() != null) {
            for (Asset a : melribex.getVideos()) {
                if (a.getWidth() != null && a.getHeight() != null) {
                    height = a.getHeight();
                    width = a.getWidth();
                    break;
                }
            }
        }
        // Float division; e.g. width 1920 and height 1080 give about 1.78.
        return width / (float)height;
    }

    @Override
    public int getFlipState() {
        // Returns 2 for own public posts and 3 for own non-public ones. For others' public posts
        // it returns 4 when the creator is known and not private, and 5 when the creator is
        // missing or private. It returns 6 for everything else.
        if (this.isMine()) {
            return this.isPublic() ? 2 : 3;
        } else if (this.isPublic()) {
            final User user = this.getCreatedBy();
            return (user == null || user.isPrivate()) ? 5 : 4;
        }
        return 6;
    }

    @Override
    public boolean flipStateOf(int... flipStates) {
        // True when the current state equals any of the given codes; with no codes given, it is
        // false.
        final int flipState = getFlipState();
        for (int state : flipStates) {
            if (flipState == state) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MelribexCounts getMelribexCounts() {
        // Never null; falls back to MelribexCounts.STUB.
        return (melribex.getCounts() != null) ? melribex.getCounts() : MelribexCounts.STUB;
    }

    public FullyPopulatedMelribex getFullyPopulatedMelribex() {
        return melribex;
    }

    public void updateFromJson(JsonNode melribexJson) {
        // Keeps the current object when parsing gives null, so an unparseable payload does not
        // clear the post.
        FullyPopulatedMelribex melribex = Parser.parseMelribex(melribexJson);
        if (melribex != null) {
            this.melribex = melribex;
        }
    }

    @Override
    public Music getMusic() {
        return melribex.getMusic();
    }

    @Override
    public boolean isLiked() {
        return melribex.isLiked();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the post id, in line with equals comparing cloud ids.
        result = prime * result + ((melribex == null) ? 0 : melribex.getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (that != null) {
            if (this == that) {
                return true;
            } else if (this.getClass() == that.getClass()) {
                CloudMelribex thatObj = (CloudMelribex) that;
                return this.getCloudId().equals(thatObj.getCloudId());
            }
        }
        return false;
    }

    public void updateMelribex(FullyPopulatedMelribex melribex) {
        this.melribex = melribex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue handles only known types, so FullyPopulatedMelribex must stay one it
        // can write.
        dest.writeValue(melribex);
    }

    protected CloudMelribex(Parcel in) {
        // Reads back the single value written by writeToParcel; the class loader lets Parcel
        // rebuild the wrapped type.
        melribex = (FullyPopulatedMelribex) in.readValue(FullyPopulatedMelribex.class.getClassLoader());
    }

    public static final Creator<CloudMelribex> CREATOR = new Creator<CloudMelribex>() {
        @Override
        public CloudMelribex createFromParcel(Parcel in) {
            return new CloudMelribex(in);
        }

        @Override
        public CloudMelribex[] newArray(int size) {
            return new CloudMelribex[size];
        }
    };
}
