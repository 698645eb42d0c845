/*
 * Holds one frame of a melribex and derives further data from the LocalMelribex passed in.
 * frameWorkUri tags the content provider URI with the signature from getVersion. frameTexts and
 * allTexts merge the frame's own texts with that melribex's title and watermark. Duration comes
 * from the VideoInfo clips when info is a video, and from the stored field otherwise. The copy
 * constructor gives a new id and deep-copies info and texts. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.dalviza.melribex.model;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.db.MelribexTable;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One frame of a melribex: its source media, crop, rotation, overlay texts and duration. It is
 * parcelable, so it can be passed between components.
 */
public class FrameData implements Parcelable {

	public static final Long DEFAULT_FRAME_DURATION_PHOTO_MILLIS = TimeUnit.SECONDS.toMillis(1);

	public String id;
	public Long melribexId;
	public Integer order;

	public FrameInfo info;
	public List<TextInfo> texts;

	public RectF crop;
	public float rotation;

	public boolean mixAudio;

	private long durationMillis;

	/**
	 * Starts a frame with a fresh id from Strings.randomId(), no rotation, no texts, audio mixing
	 * on and the one-second photo duration (1000 ms); crop stays null until setCrop.
	 */
	public FrameData(Long melribexId, Integer order, FrameInfo frameInfo) {
		this.melribexId = melribexId;
		this.order = order;
		this.id = Strings.randomId();
		this.order = order;
		this.info = frameInfo;
		rotation = 0;
		texts = new ArrayList<>();
		durationMillis = 0;
		mixAudio = true;
		durationMillis = DEFAULT_FRAME_DURATION_PHOTO_MILLIS;
	}

    /**
     * Copies under a new id; info and each text are cloned, but crop is the same RectF object, so
     * changing its bounds in place shows in both frames.
     */
    public FrameData(FrameData frameData) {
		this.id = Strings.randomId();
		this.melribexId = frameData.melribexId;
		this.order = frameData.order;
		this.crop = frameData.crop;
		this.order = frameData.order;
		this.rotation = frameData.rotation;
		this.info = frameData.info.clone();
		this.durationMillis = frameData.durationMillis;
		this.mixAudio = frameData.mixAudio;

		this.texts = new ArrayList<>();
		for (TextInfo text : frameData.texts) {
			this.texts.add(text.clone());
		}
    }

	public Uri frameWorkUri(LocalMelribex localMelribex) {
		// The version parameter is the frame signature, so the URI string differs for each
		// distinct signature.
		return MelribexContentProvider.frameWorkUri(melribexId, order).buildUpon()
				.appendQueryParameter("version", getVersion(localMelribex)).build();
	}

	/** Return all texts that are assigned to this frame, including Melribex-level text such as
	 * title. */
	public List<TextInfo> frameTexts(LocalMelribex localMelribex) {
		// A new list is built so callers, including allTexts, can add to it without changing this
		// frame's texts; the title is added only to the frame whose order is 0.
		List<TextInfo> result = new ArrayList<>();
		result.addAll(texts);
		if (order == 0 && localMelribex.hasTitle()) {
			result.add(localMelribex.title);
		}
		return result;
	}

	/** Return all texts that are associated with this FrameData, including the watermark. */
	public List<TextInfo> allTexts(LocalMelribex localMelribex) {
		List<TextInfo> result = frameTexts(localMelribex);
		if (localMelribex.hasWatermark()) {
			result.add(localMelribex.watermark);
		}
		return result;
	}

	public void setCrop(RectF crop) {
		this.crop = crop;
	}

	public String getVersion(LocalMelribex localMelribex) {
		return MelribexTable.frameSignature(localMelribex, this);
	}

	public Long getDurationMillis() {
		// A video frame ignores the stored value and reports the total of its clips from
		// VideoInfo; other frames return the stored value, one second by default.
		if (info.is(VideoInfo.class)) {
			return info.as(VideoInfo.class).getClipsDuration();
		} else {
			return durationMillis;
		}
	}

	public void setDurationMillis(Long durationMillis) {
		if (info.is(VideoInfo.class)) {
			this.durationMillis = getDurationMillis();
		}
		this.durationMillis = durationMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nullable Long, Integer or list is preceded by a presence byte, 0x00 for null and
		// 0x01 for a value; this order must match FrameData(Parcel) exactly, or every later read
		// is misaligned.
		dest.writeString(this.id);
		if (this.melribexId == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeLong(this.melribexId);
		}
		if (this.order == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeInt(this.order);
		}
		dest.writeValue(this.info);
		dest.writeValue(this.crop);
		dest.writeFloat(this.rotation);
		if (this.texts == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(this.texts);
		}
		// Writes the stored field, not getDurationMillis, so a video frame's clip duration is not
		// carried in the parcel.
		dest.writeLong(this.durationMillis);
		dest.writeByte((byte) (mixAudio ? 0x01 : 0x00));
	}

	protected FrameData(Parcel in) {
		this.id = in.readString();
		if (in.readByte() == 0x00) {
			this.melribexId = null;
		} else {
			this.melribexId = in.readLong();
		}
		if (in.readByte() == 0x00) {
			this.order = null;
		} else {
			this.order = in.readInt();
		}
		this.info = (FrameInfo) in.readValue(FrameInfo.class.getClassLoader());
		this.crop = (RectF) in.readValue(RectF.class.getClassLoader());
		this.rotation = in.readFloat();
		// A null texts list comes back from the round trip as null, unlike the constructors, which
		// always create a list.
		if (in.readByte() == 0x01) {
			this.texts = new ArrayList<TextInfo>();
			in.readList(this.texts, TextInfo.class.getClassLoader());
		} else {
			this.texts = null;
		}
		this.durationMillis = in.readLong();
		this.mixAudio = in.readByte() != 0x00;
	}

	public static final Parcelable.Creator<FrameData> CREATOR = new Parcelable.Creator<FrameData>() {
		@Override
		public FrameData createFromParcel(Parcel source) {
			return new FrameData(source);
		}

		@Override
		public FrameData[] newArray(int size) {
			return new FrameData[size];
		}
	};
}
