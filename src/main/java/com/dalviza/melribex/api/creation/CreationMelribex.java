/*
 * Holds the editable state of one creation: its ordered moments, dimension, caption, audio,
 * stickers, filters, tags, beat brushes and upload flags, and parcels part of that state. Moments
 * change only through methods that mutate the internal list in place, while getMoments returns a
 * read-only view of that same list, so holders of the view see later changes. addMoment stamps
 * each moment with an increasing selection order and, for photos, a duration from
 * CreationFlipagrams. writeToParcel and the Parcel constructor must keep the same field order.
 * cloudId, videoRender, coverOffset, status, dimensionAutoDetected and the upload fields are not
 * parcelled, so a rebuilt object starts with their initializer values.
 */
package com.dalviza.melribex.api.creation;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.contacts.Contact;
import com.dalviza.melribex.api.melribex.MelribexStatus;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.creation.renderer.BasicFilterInfo;
import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CreationMelribex extends AbstractModelObject {
    /**
     * Values stored in createFrom; a new creation defaults to CREATE_FROM_LIBRARY.
     */
    public static final int CREATE_FROM_LIBRARY = 0;
    public static final int CREATE_FROM_CAMERA = 1;

    private String id = null;
    /**
     * isInCloud is decided by this field alone, independent of id.
     */
    private String cloudId = null;
    private List<CreationMoment> moments = new ArrayList<>();
    /**
     * Created lazily by getMoments as a read-only wrapper around moments; it is never reassigned
     * afterwards.
     */
    private List<CreationMoment> immutableMoments;
    private Dimension dimension = null;
    private RichText caption = new RichText();
    private AudioInfo audioInfo = null;
    private StickerInfo stickerInfo = null;
    /**
     * Next selection order to hand out. It is parcelled, so numbering continues after a rebuild
     * instead of restarting at 0.
     */
    private int selectionCounter = 0;
    /**
     * Both timestamps default to construction time; the Parcel constructor overwrites them with
     * the stored values.
     */
    private long timeCreated = System.currentTimeMillis();
    private long timeUpdated = System.currentTimeMillis();
    private BasicFilterInfo basicFilterInfo;
    private File videoRender = null;
    private long coverOffset = 0;
    private boolean uploadFailed = false;
    private boolean uploading = false;
    private boolean startUpload = false;
    private int uploadAttempts = 0;
    private boolean currentMelribex = false;
    /**
     * Zero means no upload start was recorded, which switches off the timeout check in
     * isUploadFailed.
     */
    private long timeUploadStarted = 0;
    /**
     * Defaults to PUBLIC, but setStatus accepts null, which getStatus then reports as HIDDEN.
     */
    private MelribexStatus status = MelribexStatus.PUBLIC;
    /**
     * Boxed, so the setter can store null and the getter can return it.
     */
    private Boolean dimensionAutoDetected = false;
    private boolean lockSortOrder = false;
    private String prefabName;
    private List<Contact> contactTags = new ArrayList<>();
    private List<User> userTags = new ArrayList<>();
    private BasicFilterInfo vibeFilterInfo;
    private int createFrom = CREATE_FROM_LIBRARY;
    private boolean startWithBeautify;
    private boolean startWithFaceFilters;
    private List<BeatBrush> beatBrushes = new ArrayList<>();
    private String chatRoomId = null;
    private boolean faceFilterUsed = false;

    public Boolean getDimensionAutoDetected() {
        return dimensionAutoDetected;
    }

    public void setDimensionAutoDetected(Boolean dimensionAutoDetected) {
        this.dimensionAutoDetected = dimensionAutoDetected;
    }



    public MelribexStatus getStatus() {
        // A null status reads as HIDDEN, so callers never receive null from this getter.
        return Optional.ofNullable(status).orElse(MelribexStatus.HIDDEN);
    }

    public void setTimeUploadStarted(long timeUploadStarted) {
        this.timeUploadStarted = timeUploadStarted;
    }

    public long getTimeUploadStarted() {
        return timeUploadStarted;
    }

    public void setStatus(MelribexStatus status) {
        this.status = status;
    }

    /**
     * Example: started at 1,000,000 ms and checked at 1,300,001 ms, the elapsed 300,001 exceeds
     * 300000, so this reports true even while uploadFailed is false.
     */
    public boolean isUploadFailed() {
        // an upload running longer than five minutes counts as failed
        return uploadFailed || (timeUploadStarted > 0 && System.currentTimeMillis() - timeUploadStarted > 300000L);
    }
    public void setUploadFailed(boolean uploadFailed) {
        this.uploadFailed = uploadFailed;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isCurrentMelribex() {
        return currentMelribex;
    }

    public void setCurrentMelribex(boolean currentMelribex) {
        this.currentMelribex = currentMelribex;
    }
    public void setStartUpload(boolean startUpload) { this.startUpload = startUpload; }
    public boolean getStartUpload() { return startUpload; }
    public void setUploadAttempts(int uploadAttempts) { this.uploadAttempts = uploadAttempts; }
    public int getUploadAttempts() { return uploadAttempts; }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getCloudId() {
        return cloudId;
    }
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public File getVideoRender() {
        return videoRender;
    }
    public void setVideoRender(File videoRender) { this.videoRender = videoRender; }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }
    public Dimension getDimension() {
        return dimension;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }
    public AudioInfo getAudioInfo() {
        return audioInfo;
    }
    public boolean hasAudio() { return audioInfo != null; }

    public StickerInfo getStickerInfo() { return stickerInfo; }
    public void setStickerInfo(StickerInfo stickerInfo) { this.stickerInfo = stickerInfo; }

    public void setCaption(RichText caption) { this.caption = caption; }
    public RichText getCaption() { return caption; }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }
    public long getTimeCreated() { return this.timeCreated; }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }
    public long getTimeUpdated() { return this.timeUpdated; }

    public void setBasicFilterInfo(BasicFilterInfo basicFilterInfo) {
        this.basicFilterInfo = basicFilterInfo;
    }
    public BasicFilterInfo getBasicFilterInfo() {
        return basicFilterInfo;
    }
    public void setVibeFilterInfo(BasicFilterInfo vibeFilterInfo) {
        this.vibeFilterInfo = vibeFilterInfo;
    }
    public BasicFilterInfo getVibeFilterInfo() {
        return vibeFilterInfo;
    }

    public int getSelectionCounter() {
        return selectionCounter;
    }

    public void setSelectionCounter(int selectionCounter) {
        this.selectionCounter = selectionCounter;
    }

    public void setPrefabName(String prefabName) {
        this.prefabName = prefabName;
    }

    public String getPrefabName() {
        return prefabName;
    }

    public boolean getLockSortOrder() {
        return lockSortOrder;
    }
    public void setLockSortOrder(boolean lockSortOrder) {
        this.lockSortOrder = lockSortOrder;
    }

    //
    // Moment management
    //

    public void setMoments(List<CreationMoment> newMoments) {
        // Clears and refills the existing list rather than replacing it, keeping the view from
        // getMoments valid. Passing that view in empties the shared list first, so the result is
        // an empty list.
        this.moments.clear();
        this.moments.addAll( newMoments );
    }

    public List<CreationMoment> getMoments() {
        // The view is built once and reused; because it wraps the live list, it stays current.
        if (immutableMoments == null) {
            this.immutableMoments = Collections.unmodifiableList(moments);
        }

        return this.immutableMoments;
    }

    public long getVideoRenderLength() {
        // Returns the render file's size in bytes, or 0 when no render is set; File.length also
        // gives 0 for a missing file.
        return Optional
                .ofNullable(videoRender)
                .map(File::length)
                .orElse(0L);
    }

    public int getCreateFrom() {
        return createFrom;
    }

    public void setCreateFrom(int createFrom) {
        this.createFrom = createFrom;
    }

    public long getCoverOffset() { return coverOffset; }

    public void setCoverOffset(long coverOffset) {
        this.coverOffset = coverOffset;
    }

    /**
     * Depends only on Strings.isEmpty applied to cloudId.
     */
    public boolean isInCloud() {
        return !Strings.isEmpty(cloudId);
    }


    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getMomentCount() - 1.
     */
    @NonNull
    public CreationMoment getMoment(int index) {
        return moments.get(index);
    }

    /**
     * Collections.swap throws IndexOutOfBoundsException if either index is out of range.
     */
    public void swapMoments(int i, int j) {
        Collections.swap(moments, i, j);
    }

    /**
     * Inserts a copy right after the original; for example, position 1 in a list of three puts the
     * copy at index 2 and moves the old index 2 to index 3. The copy bypasses addMoment, so
     * selectionCounter does not advance. A position at or past the end returns false with no
     * change.
     */
    public boolean duplicateMoment(int position) {
        if (moments.size() > position) {
            moments.add(position + 1, new CreationMoment(moments.get(position)));
            return true;
        } else {
            return false;
        }
    }

    public boolean hasMoments() { return !moments.isEmpty(); }

    /**
     * Checks both bounds, so a bad position returns false and leaves the list unchanged.
     */
    public boolean removeMoment(int position) {
        if (0 <= position && position < moments.size()) {
            moments.remove(position);
            return true;
        } else {
            return false;
        }
    }

    public int getMomentCount() {
        return moments.size();
    }

    /**
     * Selection order takes the counter's value before it advances, so the first moment added to a
     * fresh melribex gets 0.
     */
    public void addMoment(CreationMoment moment) {
        moment.setSelectionOrder(incrementAndGetSelectionCounter());

        // Requires a non-null media item. The photo duration is computed before this moment joins
        // the list; other media keep the duration they already carry.
        if (moment.getMediaItem().isPhoto()) {
            moment.setDurationMillis(CreationFlipagrams.firstPhotoDurationMillis(this));
        }

        moments.add(moment);
    }

    /**
     * Only moments, dimension, audio and stickers are cleared. Caption, filters, tags, brushes and
     * selectionCounter keep their values, so selection orders continue from where they stopped.
     */
    public void reset() {
        moments.clear();
        dimension = null;
        audioInfo = null;
        stickerInfo = null;
    }

    public void setChatRoomId(String id) { chatRoomId = id; }
    public String getChatRoomId() { return chatRoomId; }

    //
    // Private methods
    //

    synchronized private int incrementAndGetSelectionCounter() {
        return selectionCounter++;
    }

    public CreationMelribex() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other.
     */
    protected CreationMelribex(Parcel in) {
        id = in.readString();
        // immutableMoments is still null here, so the first getMoments call wraps this new list.
        moments = new ArrayList<>();
        in.readList(moments, CreationMoment.class.getClassLoader());
        dimension = (Dimension) in.readValue(Dimension.class.getClassLoader());
        caption = (RichText) in.readValue(RichText.class.getClassLoader());
        timeCreated = in.readLong();
        timeUpdated = in.readLong();
        audioInfo = (AudioInfo) in.readValue(AudioInfo.class.getClassLoader());
        stickerInfo = (StickerInfo) in.readValue(StickerInfo.class.getClassLoader());
        selectionCounter = in.readInt();
        lockSortOrder = in.readByte() != 0x00;
        prefabName = in.readString();
        // readParcelableArray returns a Parcelable[], so the elements are copied into typed arrays
        Parcelable[] contacts = in.readParcelableArray(Contact.class.getClassLoader());
        // Arrays.asList gives fixed-size lists, so after a rebuild add or remove on contactTags
        // and userTags throws UnsupportedOperationException.
        contactTags = Arrays.asList(Arrays.copyOf(contacts, contacts.length, Contact[].class));
        Parcelable[] users = in.readParcelableArray(User.class.getClassLoader());
        userTags = Arrays.asList(Arrays.copyOf(users, users.length, User[].class));
        basicFilterInfo = (BasicFilterInfo) in.readValue(BasicFilterInfo.class.getClassLoader());
        vibeFilterInfo = (BasicFilterInfo) in.readValue(BasicFilterInfo.class.getClassLoader());
        createFrom = in.readInt();
        startWithBeautify = in.readByte() != 0;
        startWithFaceFilters = in.readByte() != 0;
        Parcelable[] brushes = in.readParcelableArray(BeatBrush.class.getClassLoader());
        // Wrapped in an ArrayList so setBeatBrushes can clear and refill it.
        beatBrushes = new ArrayList<>(Arrays.asList(Arrays.copyOf(brushes, brushes.length, BeatBrush[].class)));
        chatRoomId = in.readString();
        faceFilterUsed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeList(moments);
        dest.writeValue(dimension);
        dest.writeValue(caption);
        dest.writeLong(timeCreated);
        dest.writeLong(timeUpdated);
        dest.writeValue(audioInfo);
        dest.writeValue(stickerInfo);
        dest.writeInt(selectionCounter);
        dest.writeByte((byte) (lockSortOrder ? 0x01 : 0x00));
        dest.writeString(prefabName);
        // Uses the getters so null tag lists are written as empty arrays.
        dest.writeParcelableArray(getContactTags().toArray(new Contact[0]), 0);
        dest.writeParcelableArray(getUserTags().toArray(new User[0]), 0);
        dest.writeValue(basicFilterInfo);
        dest.writeValue(vibeFilterInfo);
        dest.writeInt(createFrom);

        dest.writeByte((byte) (startWithBeautify ? 0x01 : 0x00));
        dest.writeByte((byte) (startWithFaceFilters ? 0x01 : 0x00));
        dest.writeParcelableArray(beatBrushes.toArray(new BeatBrush[0]), 0);
        dest.writeString(chatRoomId);
        dest.writeByte((byte) (faceFilterUsed ? 0x01 : 0x00));
    }


    public boolean getStartWithBeautify() {
        return startWithBeautify;
    }

    public void setStartWithBeautify(boolean value) {
        startWithBeautify = value;
    }

    public void setStartWithFaceFilters(boolean value) {
        startWithFaceFilters = value;
    }

    public boolean getStartWithFaceFilters() {
        return startWithFaceFilters;
    }

    public static final Parcelable.Creator<CreationMelribex> CREATOR = new Parcelable.Creator<CreationMelribex>() {
        @Override
        public CreationMelribex createFromParcel(Parcel in) {
            return new CreationMelribex(in);
        }

        @Override
        public CreationMelribex[] newArray(int size) {
            return new CreationMelribex[size];
        }
    };

    public void setContactTags(List<Contact> contactTags) {
        this.contactTags = contactTags;
    }

    /**
     * Replaces a null list, which setContactTags allows, with an empty one and keeps it, so later
     * calls return the same list.
     */
    @NonNull
    public List<Contact> getContactTags() {
        if (contactTags == null) {
            contactTags = new ArrayList<>();
        }
        return contactTags;
    }

    public void setUserTags(List<User> userTags) {
        this.userTags = userTags;
    }

    /**
     * Same null handling as getContactTags.
     */
    @NonNull
    public List<User> getUserTags() {
        if (userTags == null) {
            userTags = new ArrayList<>();
        }
        return userTags;
    }
    /**
     * Clears and refills the existing list in place, so references obtained earlier from
     * getBeatBrushes see the new brushes.
     */
    public void setBeatBrushes(List<BeatBrush> newBrushes) {
        this.beatBrushes.clear();
        this.beatBrushes.addAll( newBrushes );
        new StringBuilder().append("setBeatBrushes - ").append(newBrushes.size());
    }
    public void setFaceFilterUsed(boolean val) { faceFilterUsed = val; }
    public boolean getFaceFilterUsed() { return faceFilterUsed; }
    /**
     * When the field is non-null, this returns the live, modifiable list itself.
     */
    public List<BeatBrush> getBeatBrushes() {
        if (beatBrushes == null) {
            this.beatBrushes = Collections.unmodifiableList(beatBrushes);
        }

        return this.beatBrushes;
    }

}
