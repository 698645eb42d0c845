package com.dalviza.melribex.api.creation;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One picked media item within a melribex, with its crop, timing, rotation, text and playback
 * settings. It is passed between components as a Parcelable.
 */
public class CreationMoment extends AbstractModelObject {
    private static final float DEFAULT_SPEED_RATE = 1.0F;

    /**
     * The media item this moment represents.
     */
    private MediaItem mediaItem;

    /**
     * The order in which this media item was selected for the melribex.
     */
    private int selectionOrder = 0;

    /**
     * Contains the user specified order in which the moment appears in the melribex.
     */
    private int manualOrder = 0;

    /**
     * The crop rect for cropping the image or movie frames to the melribex aspect ratio.
     */
    private RectF cropRect = null;

    /**
     * The duration of the moment in milliseconds.
     */
    private long durationMillis = 700;

    /**
     * The user provided rotation of the media.
     */
    private int userRotation = 0;

    /**
     * The natural rotation of the media.
     */
    private int naturalRotation = 0;

    /**
     * If true, the audio of the moment will be mixed into the melribex soundtrack.
     */
    private boolean mixAudio = true;

    /**
     * The intrinsic width of the moment.
     */
    private int intrinsicWidth = 0;

    /**
     * The intrinsic height of the moment.
     */
    private int intrinsicHeight = 0;

    /**
     * The aspect ratio of the moment to be used for the melribex.
     */
    private float momentAspectRatio = 0;

    /**
     * Text that is to be overlaid on the moment.
     */
    private List<TextInfo> texts = new ArrayList<>();

    /**
     * If true, the moment is to be played in reverse.
     */
    private boolean reversed = false;

    /**
     * The display style of the moment.
     */
    private int displayStyle;


    /**
     * The rate of playback to apply to the moment. 1 is unchanged, 0.5 is half speed, 2.0 is double speed.
     */
    private float speedRate = 1f;

    /**
     * Points to the file URI that is used as the effective source of the moment.
     */
    private Uri workingUri = null;

    /**
     * The face filter used, or "None".
     */
    private String faceFilterUsed = "None";


    /**
     * The displayStyle field has no initializer, so both public constructors set it to 1
     * explicitly.
     */
    public CreationMoment() {
        this.displayStyle = 1;
    }

    /**
     * Copy constructor. This will build a copy of the moment that retains the media item and most of its
     * settings.
     *
     * @param source - moment to copy from
     */
    public CreationMoment(CreationMoment source) {
        // selectionOrder, manualOrder, durationMillis and momentAspectRatio are not copied. They
        // keep their defaults of 0, 0, 700 and 0. cropRect, texts and mediaItem are shared
        // references, so changing the rect or the text list in place affects both moments.
        this.mediaItem = source.getMediaItem();

        this.cropRect = source.cropRect;
        this.userRotation = source.userRotation;
        this.naturalRotation = source.naturalRotation;
        this.intrinsicWidth = source.intrinsicWidth;
        this.intrinsicHeight = source.intrinsicHeight;
        this.mixAudio = source.getMixAudio();

        this.displayStyle = source.getDisplayStyle();
        this.texts = source.getTexts();
        this.reversed = source.reversed;

        this.speedRate = source.speedRate;
        this.workingUri = source.workingUri;

        this.faceFilterUsed = source.faceFilterUsed;
    }


    /**
     * mediaItem must not be null, because its source uri is read below.
     */
    public CreationMoment(MediaItem mediaItem) {
        this.displayStyle = 1;

        this.mediaItem = mediaItem;
        // The working uri starts out as the source uri of the media item.
        this.workingUri = mediaItem.getSourceUri();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public int getSelectionOrder() {
        return selectionOrder;
    }

    public void setSelectionOrder(int selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    public int getManualOrder() {
        return manualOrder;
    }

    public void setManualOrder(int manualOrder) {
        this.manualOrder = manualOrder;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Milliseconds; the default is 700.
     */
    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public int getUserRotation() {
        return userRotation;
    }

    public void setUserRotation(int userRotation) {
        this.userRotation = userRotation;
    }

    public int getNaturalRotation() {
        return naturalRotation;
    }

    public void setNaturalRotation(int naturalRotation) {
        this.naturalRotation = naturalRotation;
    }

    public boolean getMixAudio() {
        return mixAudio;
    }

    public void setMixAudio(boolean mixAudio) {
        this.mixAudio = mixAudio;
    }

    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    public void setIntrinsicWidth(int intrinsicWidth) {
        this.intrinsicWidth = intrinsicWidth;
    }

    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    public void setIntrinsicHeight(int intrinsicHeight) {
        this.intrinsicHeight = intrinsicHeight;
    }

    public float getMomentAspectRatio() {
        return momentAspectRatio;
    }

    public void setMomentAspectRatio(float momentAspectRatio) {
        this.momentAspectRatio = momentAspectRatio;
    }


    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public List<TextInfo> getTexts() {
        return texts;
    }

    public void setTexts(List<TextInfo> texts) {
        this.texts = texts;
    }

    public boolean getReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public float getSpeedRate() {
        return speedRate;
    }

    public void setSpeedRate(float speedRate) {
        this.speedRate = speedRate;
    }

    public Uri getWorkingUri() {
        return workingUri;
    }

    public void setWorkingUri(Uri workingUri) {
        this.workingUri = workingUri;
    }

    public String getFaceFilterUsed(){
		return this.faceFilterUsed;
	}
    public void setFaceFilterUsed(String filterUsed){
		this.faceFilterUsed = filterUsed;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null mediaItem, cropRect or workingUri comes back as
        // null.
        dest.writeValue(this.mediaItem);
        dest.writeInt(this.selectionOrder);
        dest.writeInt(this.manualOrder);
        dest.writeValue(this.cropRect);
        dest.writeLong(this.durationMillis);
        dest.writeInt(this.userRotation);
        dest.writeInt(this.naturalRotation);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.mixAudio ? (byte) 1 : (byte) 0);
        dest.writeInt(this.intrinsicWidth);
        dest.writeInt(this.intrinsicHeight);
        dest.writeFloat(this.momentAspectRatio);

        // The presence byte lets a null list come back as null instead of as an empty list.
        if (this.texts == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.texts);
        }

        dest.writeInt(this.displayStyle);

        dest.writeByte((byte) (this.reversed ? 1 : 0));
        dest.writeFloat(this.speedRate);

        dest.writeValue(this.workingUri);

        dest.writeString(this.faceFilterUsed);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The class loaders let
     * readValue and readList find the element classes.
     */
    protected CreationMoment(Parcel in) {
        this.mediaItem = (MediaItem) in.readValue(MediaItem.class.getClassLoader());
        this.selectionOrder = in.readInt();
        this.manualOrder = in.readInt();
        this.cropRect = (RectF) in.readValue(RectF.class.getClassLoader());
        this.durationMillis = in.readLong();
        this.userRotation = in.readInt();
        this.naturalRotation = in.readInt();
        this.mixAudio = in.readByte() != 0;
        this.intrinsicWidth = in.readInt();
        this.intrinsicHeight = in.readInt();
        this.momentAspectRatio = in.readFloat();

        // A 1 byte means a list follows, and anything else means texts was null.
        if (in.readByte() == 1) {
            this.texts = new ArrayList<TextInfo>();
            in.readList(this.texts, TextInfo.class.getClassLoader());
        } else {
            this.texts = null;
        }

        this.displayStyle = in.readInt();

        this.reversed = (in.readByte() == 0 ? false : true);
        this.speedRate = in.readFloat();

        this.workingUri = (Uri) in.readValue(Uri.class.getClassLoader());

        this.faceFilterUsed = in.readString();
    }

    /**
     * Required by Parcelable to rebuild moments, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<CreationMoment> CREATOR = new Parcelable.Creator<CreationMoment>() {
        @Override
        public final CreationMoment createFromParcel(final Parcel parcel) {
            return new CreationMoment(parcel);
        }

        @Override
        public final CreationMoment[] newArray(final int size) {
            return new CreationMoment[size];
        }
    };

}
