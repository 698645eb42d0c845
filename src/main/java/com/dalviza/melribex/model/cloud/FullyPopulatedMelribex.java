/*
 * Holds one melribex as filled in from JSON by Parser: its links, title, caption, cover and video
 * assets, music, creator, counts, dates, like and reflip flags, moments, status and reflips. All
 * of it can cross an Android Parcel. Nullable lists are framed by a presence byte, nested objects
 * go through writeValue with a type tag, and dates are stored as epoch milliseconds with -1
 * meaning null. Parser.parseMelribex replaces createdBy after Jackson mapping, so createdBy can
 * hold a user subclass.
 */
package com.dalviza.melribex.model.cloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.melribex.Watermark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parcelable melribex. The constructor reading a Parcel and writeToParcel handle the same fields
 * in the same order. Adding a field means adding it at the same place in both, or every later
 * field is read from the wrong position.
 */
public class FullyPopulatedMelribex implements Parcelable {

    private String id;
    private Uri url;
    private Uri shortUrl;
    private String title;
    private RichText caption;
    private Asset originalCover;
    private Asset originalVideo;
    /**
     * The four lists start empty, but a setter or the Parcel constructor can make them null, so
     * readers must check for null as well as empty.
     */
    private List<Asset> videos = new ArrayList<Asset>();
    private List<Asset> covers = new ArrayList<Asset>();
    private Music music;
    private String filter;
    private boolean narration;
    private String autotime;
    private Watermark watermark;
    private String locale;

    private MinimallyPopulatedUser createdBy;
    private MelribexCounts counts;

    /**
     * Each date crosses a Parcel as a single long taken from getTime(), with -1 written in place
     * of null.
     */
    private Date dateCreated;
    private Date dateUpdated;
    private Date dateClientCreated;

    /**
     * liked and reflipped default to false and are parcelled as single bytes, so they are never
     * null.
     */
    private boolean liked = false;
    private boolean reflipped = false;

    private List<Moment> moments = new ArrayList<Moment>();

    private String status;

    private List<Reflip> reflips = new ArrayList<Reflip>();

    public FullyPopulatedMelribex() {

    }

    /**
     * Reads every field in the order writeToParcel writes it. Strings are read directly, objects
     * are read through readValue with their class loader, and lists and dates are read through
     * their markers.
     */
    protected FullyPopulatedMelribex(Parcel in) {
        id = in.readString();
        url = (Uri) in.readValue(Uri.class.getClassLoader());
        shortUrl = (Uri) in.readValue(Uri.class.getClassLoader());
        title = in.readString();
        caption = (RichText) in.readValue(RichText.class.getClassLoader());
        originalCover = (Asset) in.readValue(Asset.class.getClassLoader());
        originalVideo = (Asset) in.readValue(Asset.class.getClassLoader());
        // For videos, covers, moments and reflips, 0x01 means readList fills a fresh list; any
        // other byte sets the field to null.
        if (in.readByte() == 0x01) {
            videos = new ArrayList<Asset>();
            in.readList(videos, Asset.class.getClassLoader());
        } else {
            videos = null;
        }
        if (in.readByte() == 0x01) {
            covers = new ArrayList<Asset>();
            in.readList(covers, Asset.class.getClassLoader());
        } else {
            covers = null;
        }
        music = (Music) in.readValue(Music.class.getClassLoader());
        filter = in.readString();
        // narration is one byte, and any nonzero value reads as true.
        narration = in.readByte() != 0x00;
        autotime = in.readString();
        watermark = (Watermark) in.readValue(Watermark.class.getClassLoader());
        locale = in.readString();
        createdBy = (MinimallyPopulatedUser) in.readValue(MinimallyPopulatedUser.class.getClassLoader());
        counts = (MelribexCounts) in.readValue(MelribexCounts.class.getClassLoader());
        // A long of -1 restores a null date; any other value becomes a Date of that many
        // milliseconds since the epoch.
        long tmpDateCreated = in.readLong();
        dateCreated = tmpDateCreated != -1 ? new Date(tmpDateCreated) : null;
        long tmpDateUpdated = in.readLong();
        dateUpdated = tmpDateUpdated != -1 ? new Date(tmpDateUpdated) : null;
        long tmpDateClientCreated = in.readLong();
        dateClientCreated = tmpDateClientCreated != -1 ? new Date(tmpDateClientCreated) : null;
        // liked and reflipped follow the three dates and come before the moments marker, in the
        // order writeToParcel uses.
        liked = in.readByte() != 0x00;
        reflipped = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            moments = new ArrayList<Moment>();
            in.readList(moments, Moment.class.getClassLoader());
        } else {
            moments = null;
        }
        // status is read between the moments list and the reflips list, in the order writeToParcel
        // writes them.
        status = in.readString();
        if (in.readByte() == 0x01) {
            reflips = new ArrayList<Reflip>();
            in.readList(reflips, Reflip.class.getClassLoader());
        } else {
            reflips = null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public Uri getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(Uri shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RichText getCaption() {
        return caption;
    }

    public void setCaption(RichText caption) {
        this.caption = caption;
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

    public List<Asset> getVideos() {
        return videos;
    }

    public void setVideos(List<Asset> videos) {
        this.videos = videos;
    }

    public List<Asset> getCovers() {
        return covers;
    }

    public void setCovers(List<Asset> covers) {
        this.covers = covers;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean isNarration() {
        return narration;
    }

    public void setNarration(boolean narration) {
        this.narration = narration;
    }

    public String getAutotime() {
        return autotime;
    }

    public void setAutotime(String autotime) {
        this.autotime = autotime;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public MinimallyPopulatedUser getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(MinimallyPopulatedUser createdBy) {
        this.createdBy = createdBy;
    }

    public MelribexCounts getCounts() {
        return counts;
    }

    public void setCounts(MelribexCounts counts) {
        this.counts = counts;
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

    public Date getDateClientCreated() {
        return dateClientCreated;
    }

    public void setDateClientCreated(Date dateClientCreated) {
        this.dateClientCreated = dateClientCreated;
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

    public List<Moment> getMoments() {
        return moments;
    }

    public void setMoments(List<Moment> moments) {
        this.moments = moments;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Reflip> getReflips() {
        return reflips;
    }

    public void setReflips(List<Reflip> reflips) {
        this.reflips = reflips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes follow the read order in the Parcel constructor, which reads each field by
        // position and not by name.
        dest.writeString(id);
        dest.writeValue(url);
        dest.writeValue(shortUrl);
        dest.writeString(title);
        dest.writeValue(caption);
        dest.writeValue(originalCover);
        dest.writeValue(originalVideo);
        // A null list is written as the single byte 0x00 with no list data. A non-null list is
        // written as 0x01 followed by writeList, which can carry an empty list.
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
        dest.writeValue(music);
        dest.writeString(filter);
        // The boolean is stored as one byte because the constructor reads it with readByte and
        // compares it to 0x00.
        dest.writeByte((byte) (narration ? 0x01 : 0x00));
        dest.writeString(autotime);
        dest.writeValue(watermark);
        dest.writeString(locale);
        dest.writeValue(createdBy);
        dest.writeValue(counts);
        // A null date is written as -1L; otherwise the date's epoch milliseconds are written.
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : -1L);
        dest.writeLong(dateUpdated != null ? dateUpdated.getTime() : -1L);
        dest.writeLong(dateClientCreated != null ? dateClientCreated.getTime() : -1L);
        dest.writeByte((byte) (liked ? 0x01 : 0x00));
        dest.writeByte((byte) (reflipped ? 0x01 : 0x00));
        if (moments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(moments);
        }
        dest.writeString(status);
        // reflips is written last, so a new field added after it must be read after the reflips
        // list in the constructor.
        if (reflips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(reflips);
        }
    }

    /**
     * Android uses CREATOR to rebuild FullyPopulatedMelribex instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FullyPopulatedMelribex> CREATOR = new Parcelable.Creator<FullyPopulatedMelribex>() {
        @Override
        public FullyPopulatedMelribex createFromParcel(Parcel in) {
            return new FullyPopulatedMelribex(in);
        }

        @Override
        public FullyPopulatedMelribex[] newArray(int size) {
            return new FullyPopulatedMelribex[size];
        }
    };
}
