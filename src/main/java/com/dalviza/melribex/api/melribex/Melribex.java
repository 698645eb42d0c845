/*
 * A mutable model of one melribex: its creator, links, caption, cover and video assets, moments,
 * music, sticker, counts, dates, tags, and liked and reflipped flags. It is filled through setters
 * or Jackson binding and passed between Android components as a Parcel. writeToParcel and the
 * parcel constructor share one fixed field order with no names, so any field that is added or
 * moved must change both methods at the same position. Single values go through writeValue, dates
 * are written as -1 when null, and each list sits behind a presence byte so that a null list stays
 * null.
 */
package com.dalviza.melribex.api.melribex;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.api.music.Music;
import com.dalviza.melribex.api.user.User;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Melribex extends AbstractModelObject implements Parcelable {

    private String autotime;
    private RichText caption;
    private MelribexCounts counts;
    /**
     * The list starts empty, but the parcel constructor or the setter can replace it with null, so
     * readers should not assume it is non-null. The same holds for moments, videos, tags,
     * challenges and reflips.
     */
    private List<Asset> covers = new ArrayList<>();
    private User createdBy;
    private Date dateClientCreated;
    private Date dateCreated;
    private Date dateUpdated;
    private List<Moment> moments = new ArrayList<>();
    private Music music;
    private Sticker sticker;
    private boolean narration;
    private Asset originalCover;
    private Asset originalVideo;
    private String filter;
    private String id;
    private boolean liked = false;
    /**
     * Whether the current user has reflipped this melribex; stored in the parcel like liked.
     */
    private boolean reflipped = false;
    /**
     * The reflips this melribex reached the viewer through, most relevant first.
     */
    private List<Reflip> reflips = new ArrayList<>();
    private String locale;
    private String source;
    private Uri shortUrl;
    /**
     * The status is kept as the raw string, and the enum overload of setStatus converts an enum to
     * its name. A string with no matching enum constant is still stored and parcelled as-is.
     */
    private String status;
    private List<String> challenges = new ArrayList<>();
    private String title;
    private Uri url;
    private List<Asset> videos = new ArrayList<>();
    private Watermark watermark;
    private MelribexFeature feature;
    private List<Tag> tags = new ArrayList<>();
    /**
     * Stored as a plain long and parcelled with writeLong; it is zero when never set.
     */
    private long coverColor;

    @Nullable
    private String similarId;

    private String recommendationRequestId;

    public void setRecommendationRequestId(String recommendationRequestId) {
        this.recommendationRequestId = recommendationRequestId;
    }

    public String getRecommendationRequestId() {
        return recommendationRequestId;
    }

    public String getAutotime() {
        return autotime;
    }

    public void setAutotime(String autotime) {
        this.autotime = autotime;
    }

    public RichText getCaption() {
        return caption;
    }

    public void setCaption(RichText caption) {
        this.caption = caption;
    }

    /**
     * Never returns null. When counts is unset, each call builds a fresh zeroed object and does
     * not store it, so changes made to that object stay off this melribex unless they are passed
     * to setCounts.
     */
    @NonNull
    public MelribexCounts getCounts() {
        // MelribexCounts::new builds a counts object with every total set to zero.
        return Optional.ofNullable(counts).orElseGet(MelribexCounts::new);
    }

    public void setCounts(MelribexCounts counts) {
        this.counts = counts;
    }

    public List<Asset> getCovers() {
        return covers;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here; the other list setters behave the same way.
     */
    public void setCovers(List<Asset> covers) {
        this.covers = covers;
    }

    @Nullable
    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Date getDateClientCreated() {
        return dateClientCreated;
    }

    public void setDateClientCreated(Date dateClientCreated) {
        this.dateClientCreated = dateClientCreated;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isReflipped() {
        return reflipped;
    }

    public void setReflipped(boolean reflipped) {
        this.reflipped = reflipped;
    }

    public List<Reflip> getReflips() {
        return reflips;
    }

    public void setReflips(List<Reflip> reflips) {
        this.reflips = reflips;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<Moment> getMoments() {
        return moments;
    }

    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) { this.sticker = sticker; }

    public boolean isNarration() {
        return narration;
    }

    public void setNarration(boolean narration) {
        this.narration = narration;
    }

    public Asset getOriginalCover() {
        return originalCover;
    }

    public void setOriginalCover(Asset originalCover) {
        this.originalCover = originalCover;
    }

    public Asset getOriginalVideo() {
        return originalVideo;
    }

    public void setOriginalVideo(Asset originalVideo) {
        this.originalVideo = originalVideo;
    }

    public Uri getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(Uri shortUrl) {
        this.shortUrl = shortUrl;
    }

    /**
     * The String getter and setter are marked as the JSON property while the enum overload is
     * marked ignored. This way Jackson binds status only through strings and never has to choose
     * between the two setStatus methods.
     */
    @JsonProperty
    public String getStatus() {
        return status;
    }

    @JsonProperty
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonIgnore
    public void setStatus(MelribexStatus status) {
        // Null maps to null; otherwise the enum constant's name() is stored, which is the same
        // string the String setter would take.
        this.setStatus(status != null ? status.name() : null);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public List<Asset> getVideos() {
        return videos;
    }

    public void setVideos(List<Asset> videos) {
        this.videos = videos;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    @Nullable
    public MelribexFeature getFeature() {
        return feature;
    }

    public void setFeature(@Nullable MelribexFeature feature) {
        this.feature = feature;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<String> getChallenges() {
        return challenges;
    }

    public void setChallenges(List<String> challenges) {
        this.challenges = challenges;
    }

    @Nullable
    public String getSimilarId() {
        return similarId;
    }

    public void setSimilarId(@Nullable String similarId) {
        this.similarId = similarId;
    }

    public long getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(long coverColor) { this.coverColor = coverColor; }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    /**
     * Leaves every list empty, counts null (getCounts still answers with zeros) and all boolean
     * flags false.
     */
    public Melribex() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The parcel holds no field
     * names, so a single mismatch shifts and garbles every later field.
     */
    protected Melribex(Parcel in) {
        this.id = in.readString();
        this.createdBy = (User) in.readValue(User.class.getClassLoader());
        this.url = (Uri) in.readValue(Uri.class.getClassLoader());
        this.shortUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        this.title = in.readString();
        this.caption = (RichText) in.readValue(RichText.class.getClassLoader());
        this.originalCover = (Asset) in.readValue(Asset.class.getClassLoader());
        this.originalVideo = (Asset) in.readValue(Asset.class.getClassLoader());
        this.filter = in.readString();
        this.music = (Music) in.readValue(Music.class.getClassLoader());
        this.sticker = (Sticker) in.readValue(Sticker.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel writes 0x01 or 0x00.
        this.narration = in.readByte() != 0;
        this.autotime = in.readString();
        this.watermark = (Watermark) in.readValue(Watermark.class.getClassLoader());
        this.locale = in.readString();
        this.counts = (MelribexCounts) in.readValue(MelribexCounts.class.getClassLoader());
        this.liked = in.readByte() != 0;
        this.status = in.readString();
        // A value of -1 marks a null date, matching writeToParcel. Any other value is milliseconds
        // since the epoch, so 0 restores the epoch itself.
        long tmpDateCreated = in.readLong();
        this.dateCreated = tmpDateCreated == -1 ? null : new Date(tmpDateCreated);
        long tmpDateClientCreated = in.readLong();
        this.dateClientCreated = tmpDateClientCreated == -1 ? null : new Date(tmpDateClientCreated);
        long tmpDateUpdated = in.readLong();
        this.dateUpdated = tmpDateUpdated == -1 ? null : new Date(tmpDateUpdated);
        this.recommendationRequestId = in.readString();
        this.similarId = in.readString();
        this.coverColor = in.readLong();
        this.source = in.readString();
        this.feature = (MelribexFeature) in.readValue(MelribexFeature.class.getClassLoader());
        // Each list is preceded by a presence byte. 0x01 means a list follows and is read into a
        // new ArrayList; any other byte leaves the field null and nothing more is read for that
        // list.
        if (in.readByte() == 0x01) {
            videos = new ArrayList<>();
            in.readList(videos, Asset.class.getClassLoader());
        } else {
            videos = null;
        }
        if (in.readByte() == 0x01) {
            covers = new ArrayList<>();
            in.readList(covers, Asset.class.getClassLoader());
        } else {
            covers = null;
        }
        if (in.readByte() == 0x01) {
            moments = new ArrayList<>();
            in.readList(moments, Moment.class.getClassLoader());
        } else {
            moments = null;
        }
        if (in.readByte() == 0x01) {
            tags = new ArrayList<>();
            in.readList(tags, Tag.class.getClassLoader());
        } else {
            tags = null;
        }

        if (in.readByte() == 0x01) {
            challenges = new ArrayList<>();
            in.readList(challenges, Tag.class.getClassLoader());
        } else {
            challenges = null;
        }
        // reflipped and reflips are read last because writeToParcel writes them after challenges.
        // Appending new fields at the end on both sides leaves all earlier reads unchanged.
        this.reflipped = in.readByte() != 0;
        if (in.readByte() == 0x01) {
            reflips = new ArrayList<>();
            in.readList(reflips, Reflip.class.getClassLoader());
        } else {
            reflips = null;
        }
    }



    /**
     * Android calls createFromParcel to rebuild a Melribex from what writeToParcel wrote, and
     * calls newArray to allocate arrays of the requested size.
     */
    public static final Creator<Melribex> CREATOR = new Creator<Melribex>() {
        @Override
        public Melribex createFromParcel(Parcel source) {
            return new Melribex(source);
        }

        @Override
        public Melribex[] newArray(int size) {
            return new Melribex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeValue(this.createdBy);
        dest.writeValue(this.url);
        dest.writeValue(this.shortUrl);
        dest.writeString(this.title);
        dest.writeValue(this.caption);
        dest.writeValue(this.originalCover);
        dest.writeValue(this.originalVideo);
        dest.writeString(this.filter);
        dest.writeValue(this.music);
        dest.writeValue(this.sticker);
        // Booleans go out as single bytes, 0x01 for true or 0x00 for false.
        dest.writeByte((byte) (this.narration ? 0x01 : 0x00));
        dest.writeString(this.autotime);
        dest.writeValue(this.watermark);
        dest.writeString(this.locale);
        dest.writeValue(this.counts);
        dest.writeByte((byte) (this.liked ? 0x01 : 0x00));
        dest.writeString(this.status);
        // A null date is written as -1L, so a long is always written here and the reader always
        // consumes exactly one long at this position.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(dateClientCreated != null ? dateClientCreated.getTime() : -1L);
        dest.writeLong(dateUpdated != null ? dateUpdated.getTime() : -1L);
        dest.writeString(recommendationRequestId);
        dest.writeString(similarId);
        dest.writeLong(coverColor);
        dest.writeString(source);
        dest.writeValue(feature);
        // A null list writes only 0x00, while an empty list writes 0x01 followed by zero entries.
        // This lets the reader restore null and empty as different states.
        if (videos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(videos);
        }
        if (covers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(covers);
        }
        if (moments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(moments);
        }

        if (tags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tags);
        }

        if (challenges == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(challenges);
        }
        // Written after challenges, matching the final reads in the parcel constructor.
        dest.writeByte((byte) (this.reflipped ? 0x01 : 0x00));
        if (reflips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(reflips);
        }
    }
}
