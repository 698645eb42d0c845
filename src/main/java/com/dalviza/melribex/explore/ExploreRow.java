/*
 * Parcelable model for one explore row: its title, type, optional extra and the list of
 * ExploreEntity items. It implements the shared row interface, so it can be shown next to trending
 * tags. As in ExploreEntity, the type string is mapped to ExploreRowType on set and on unparcel,
 * and the parcel layout has to match between the constructor and writeToParcel.
 */
package com.dalviza.melribex.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.explore.ExploreRowExtra;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ExploreRow extends AbstractModelObject implements Parcelable, ExploreRowTrendingTagInterface {

    private String id;
    private String type;
    private String title;
    private List<ExploreEntity> entities = new ArrayList<>();
    private String deeplink;
    private String color;
    private ExploreRowExtra extra;
    /**
     * Derived from type by setRowType and not written to the parcel; it stays NONE until a
     * matching type is seen.
     */
    private ExploreRowType rowType = ExploreRowType.NONE;

    @Override
    public ExploreRowType getRowType() {
        return rowType;
    }

    public ExploreRowExtra getExtra() {
        return extra;
    }

    public void setExtra(ExploreRowExtra extra) {
        this.extra = extra;
    }

    public ExploreRow() {
    }

    /**
     * The field order is id, type, title, deeplink, color, list flag, list, then extra, the same
     * order writeToParcel uses.
     */
    protected ExploreRow(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        deeplink = in.readString();
        color = in.readString();
        // A flag byte of 0x01 means a list follows, and anything else gives a null entity list.
        if (in.readByte() == 0x01) {
            entities = new ArrayList<>();
            in.readList(entities, Asset.class.getClassLoader());
        } else {
            entities = null;
        }
        // extra is read last and may come back null, since writeParcelable accepts a null value.
        extra = in.readParcelable(ExploreRowExtra.class.getClassLoader());
        // rowType is rebuilt from the type string that was just read.
        setRowType();
    }

    /**
     * Needs an exact, case-sensitive match with an ExploreRowType name, such as "BANNER". A blank,
     * null or unknown type keeps the current rowType.
     */
    private void setRowType() {
        if (Strings.isNotBlank(type)) {
            for (ExploreRowType aType: ExploreRowType.values()) {
                if (type.equals(aType.name())) {
                    rowType = aType;
                    return;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(deeplink);
        dest.writeString(color);
        // Writes 0x00 for a null list and 0x01 followed by the list otherwise, so the reader knows
        // whether readList should run.
        if (entities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(entities);
        }
        // Written after the list, matching the read order in the parcel constructor.
        dest.writeParcelable(extra, 0);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ExploreRow> CREATOR = new Parcelable.Creator<ExploreRow>() {
        @Override
        public ExploreRow createFromParcel(Parcel in) {
            return new ExploreRow(in);
        }

        @Override
        public ExploreRow[] newArray(int size) {
            return new ExploreRow[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * Refreshes rowType immediately; an unrecognised string leaves the previous rowType in place.
     */
    public void setType(String type) {
        this.type = type;
        setRowType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<ExploreEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<ExploreEntity> entities) {
        this.entities = entities;
    }

    /**
     * Delegates to extra and returns 0 when no extra is set.
     */
    @Override
    public int getCount() {
        return extra != null ? extra.getCount() : 0;
    }
}
