/*
 * A parcelable list entry for one info sticker effect, holding the effect with new and loading
 * flags, an int type and an extra string. The constructor and writeToParcel use the same field
 * order so an item survives being passed between components.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

public class InfoStickerListItem implements Parcelable {

    private Effect effect;

    //是否是新特效
    private boolean isNew;

    //是否显示加载中
    private boolean isShowLoading;

    //特效类型
    private int type;

    private String extra;

    public InfoStickerListItem() {
    }

    protected InfoStickerListItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // would make the read misaligned.
        effect = in.readParcelable(Effect.class.getClassLoader());
        // Booleans are stored as one byte each, 1 for true and 0 for false; any non-zero byte
        // reads back as true.
        isNew = in.readByte() != 0;
        isShowLoading = in.readByte() != 0;
        type = in.readInt();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(effect, flags);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isShowLoading ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(this.extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the hook Android uses to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<InfoStickerListItem> CREATOR = new Creator<InfoStickerListItem>() {
        @Override
        public InfoStickerListItem createFromParcel(Parcel in) {
            return new InfoStickerListItem(in);
        }

        @Override
        public InfoStickerListItem[] newArray(int size) {
            return new InfoStickerListItem[size];
        }
    };

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
