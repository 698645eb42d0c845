/*
 * Holds one piece of picked media, a photo or a video from one of the named sources, as a mutable
 * bean that is also Parcelable so it can pass between Android components. Plain getters and
 * setters carry most fields. isVideo and isPhoto read the raw type code, while getMediaType
 * substitutes 1 when the code is unset. The Parcel constructor and writeToParcel must stay in
 * lockstep, field for field and in the same order, because a parcel carries no field names.
 * createDefaultVideoClips turns a video's whole duration into a one-entry clip list, which
 * Playbook later reads through getClips.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.model.Mention;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class MediaItem extends AbstractModelObject {

    private static final String TAG = "fg/MediaItem";

    /**
     * Display labels for the sources an item can come from.
     */
    public static final String SOURCE_CAMERA_ROLL = "CAMERA ROLL";
    public static final String SOURCE_FB_ALBUMS = "Facebook Albums";
    public static final String SOURCE_FB_PHOTOS = "Facebook Photos";
    public static final String SOURCE_FB_VIDEOS = "Facebook Videos";
    public static final String SOURCE_INSTAGRAM = "Instagram";
    public static final String SOURCE_GOOGLE_PHOTOS = "Google Photos";
    public static final String SOURCE_CAMERA = "CAMERA";
    public static final String SOURCE_PREFAB = "PREFAB";

    /**
     * In the numeric fields, -1 marks a value that was never set. Only getMediaType maps it to a
     * default; the other getters return -1 as is.
     */
    private String id = null;
    private String providerId = null;
    private int mediaType = -1;
    private String mimeType = null;
    private String providerSourceName = null;
    private String name = null;
    private String description = null;
    private Uri sourceUri = null;
    private Uri thumbUri = null;
    private int imageResourceId = -1;
    private long imageContentId = -1;
    private long dateTaken = -1;
    private long durationMillis = 0;
    private boolean needsConnection = false;
    private boolean providesFolders = false;

    /**
     * Both lists start empty rather than null, but the setters and the Parcel constructor can
     * replace them with null.
     */
    private List<Mention> mentions = new ArrayList<>();
    private List<Clip> clips = new ArrayList<>();

    /**
     * These Points are final, so the item owns these instances. The setters copy coordinates in,
     * and the getters hand out the live objects, so changing a returned Point changes the item.
     */
    private final Point sourceSize = new Point(0, 0);
    private final Point thumbSize = new Point(0, 0);

    public MediaItem() {}

    /**
     * Compares the stored code directly, so an item whose type was never set (-1) counts here as
     * neither video nor photo.
     */
    @JsonIgnore
    public boolean isVideo() {
        return this.mediaType == 3;
    }

    @JsonIgnore
    public boolean isPhoto() {
        return this.mediaType == 1;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Falls back to 1, the code isPhoto tests for, when no type was set. Callers of this getter
     * therefore see an untyped item as a photo, even though isPhoto returns false for it.
     */
    public int getMediaType() {
        return (mediaType != -1) ? mediaType : 1;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setClips(List<Clip> clips) {
        this.clips = clips;
    }

    public List<Clip> getClips() {
        return clips;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public void setMentions(List<Mention> mentions) {
        this.mentions = mentions;
    }

    public String getProviderSourceName() {
        return providerSourceName;
    }

    public void setProviderSourceName(String providerSourceName) {
        this.providerSourceName = providerSourceName;
    }

    public boolean providesFolders() {
        return providesFolders;
    }

    public void setProvidesFolders(boolean providesFolders) {
        this.providesFolders = providesFolders;
    }

    public boolean needsConnection() {
        return needsConnection;
    }

    public void setNeedsConnection(boolean needsConnection) {
        this.needsConnection = needsConnection;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Nullable
    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public long getImageContentId() {
        return imageContentId;
    }

    public void setImageContentId(long imageContentId) {
        this.imageContentId = imageContentId;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public Point getSourceSize() {
        return sourceSize;
    }

    /**
     * Copies x and y instead of keeping the argument, so later changes to the caller's Point do
     * not reach the item. A null argument throws.
     */
    public void setSourceSize(Point sourceSize) {
        this.sourceSize.x = sourceSize.x;
        this.sourceSize.y = sourceSize.y;
    }

    public Point getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(Point thumbSize) {
        this.thumbSize.x = thumbSize.x;
        this.thumbSize.y = thumbSize.y;
    }

    private boolean invertXAxis = false;
    public boolean getInvertXAxis() { return invertXAxis; }
    public void setInvertXAxis(boolean invertXAxis) { this.invertXAxis = invertXAxis; }

    /**
     * Does nothing for items that are not videos. For a video it builds one VideoSegment from 0
     * and the duration in whole seconds, so 12,500 ms gives 12. It then replaces any existing
     * clips with that segment's conversion. The cast applies before the division, so the long is
     * narrowed to int first.
     */
    public void createDefaultVideoClips() {
        if (isVideo()) {
            VideoSegment defaultSegment = new VideoSegment(0, (int)getDurationMillis() / 1000);
            List<VideoSegment> defaultSegments = new ArrayList<>();
            defaultSegments.add(defaultSegment);

            setClips(VideoSegments.toClips(defaultSegments));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both methods. A 0x01 marker byte before each list says the list is present;
     * any other value restores it as null.
     */
    protected MediaItem(Parcel in) {
        id = in.readString();
        providerId = in.readString();
        mediaType = in.readInt();
        mimeType = in.readString();
        providerSourceName = in.readString();
        name = in.readString();
        description = in.readString();
        sourceUri = (Uri) in.readValue(Uri.class.getClassLoader());
        thumbUri = (Uri) in.readValue(Uri.class.getClassLoader());
        imageResourceId = in.readInt();
        imageContentId = in.readLong();
        dateTaken = in.readLong();
        durationMillis = in.readLong();
        needsConnection = in.readByte() != 0;
        providesFolders = in.readByte() != 0;
        if (in.readByte() == 0x01) {
            mentions = new ArrayList<>();
            in.readList(mentions, Mention.class.getClassLoader());
        } else {
            mentions = null;
        }
        if (in.readByte() == 0x01) {
            clips = new ArrayList<>();
            in.readList(clips, Clip.class.getClassLoader());
        } else {
            clips = null;
        }

        sourceSize.set(in.readInt(), in.readInt());
        thumbSize.set(in.readInt(), in.readInt());
        invertXAxis = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes booleans as single bytes and puts each list behind a presence byte, so a null list
     * comes back as null rather than empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(providerId);
        dest.writeInt(mediaType);
        dest.writeString(mimeType);
        dest.writeString(providerSourceName);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeValue(sourceUri);
        dest.writeValue(thumbUri);
        dest.writeInt(imageResourceId);
        dest.writeLong(imageContentId);
        dest.writeLong(dateTaken);
        dest.writeLong(durationMillis);
        dest.writeByte((byte) (needsConnection ? 0x01 : 0x00));
        dest.writeByte((byte) (providesFolders ? 0x01 : 0x00));
        if (mentions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mentions);
        }
        if (clips == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(clips);
        }
        dest.writeInt(sourceSize.x);
        dest.writeInt(sourceSize.y);
        dest.writeInt(thumbSize.x);
        dest.writeInt(thumbSize.y);
        dest.writeInt((byte)(invertXAxis ? 0x01 : 0x00));
    }

    /**
     * The Parcelable contract requires a public static field named CREATOR, which the framework
     * looks up reflectively. That is why it appears unused in code.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

}
