/*
 * Parcelable model of one explore row: an id, a raw type string, a title, a deep link, a colour, a
 * list of ExploreEntity items and an optional extra. As in ExploreEntity, the raw type is mapped
 * onto a Type enum on setType and when the row is unparcelled. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.dalviza.melribex.api.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ExploreRow extends AbstractModelObject implements Parcelable {
  private String id;
  private String type;
  private String title;
  private List<ExploreEntity> entities = new ArrayList<>();
  private ExploreRowExtra extra;
  private String deeplink;
  private String color;

  public enum Type {
    NONE,
    BANNER,
    CHALLENGE
  }

  /**
   * Derived from type and not parcelled. It stays NONE until type exactly names BANNER or
   * CHALLENGE.
   */
  private Type rowType = Type.NONE;

  public Type getRowType() {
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

  protected ExploreRow(Parcel in) {
    this.id = in.readString();
    this.type = in.readString();
    this.title = in.readString();
    this.deeplink = in.readString();
    this.color = in.readString();
    // A flag of 0x01 means an entity list follows. A flag of 0x00 rebuilds a null list, so a null
    // list comes back as null rather than empty after the round trip.
    if (in.readByte() == 0x01) {
      entities = new ArrayList<>();
      in.readList(entities, Asset.class.getClassLoader());
    } else {
      entities = null;
    }
    // extra is read last because writeToParcel writes it last. A null extra written by
    // writeParcelable comes back as null.
    this.extra = in.readParcelable(ExploreRowExtra.class.getClassLoader());
    setRowType();
  }

  private void setRowType() {
    // Same rule as in ExploreEntity: the name must match exactly and with the same case. A blank
    // or unknown type leaves rowType unchanged.
    if (Strings.isNotBlank(type)) {
      for (Type type : Type.values()) {
        if (this.type.equals(type.name())) {
          this.rowType = type;
          break;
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
    if (entities == null) {
      dest.writeByte((byte) 0x00);
    } else {
      dest.writeByte((byte) 0x01);
      dest.writeList(entities);
    }
    dest.writeParcelable(this.extra, 0);
  }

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

  public void setType(String type) {
    this.type = type;
    setRowType();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public List<ExploreEntity> getEntities() {
    return entities;
  }

  public void setEntities(List<ExploreEntity> entities) {
    this.entities = entities;
  }

  public int getCount() {
    // With no extra the count is 0; otherwise the extra's own count is returned.
    return this.extra != null ? extra.getCount() : 0;
  }
}
