/*
 * Parcelable model of one explore item: an id, a raw type string, a title, a deep link, a colour
 * and image assets. The raw type is mapped onto the Type enum whenever it is set or read back from
 * a Parcel. The parcel format is a fixed field order that writeToParcel and the Parcel constructor
 * must share.
 */
package com.dalviza.melribex.api.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ExploreEntity extends AbstractModelObject implements Parcelable {
  private String id;
  private String type;
  private String title;
  private List<Asset> imageAssets = new ArrayList<>();
  private String deepLink;
  private String color;

  public enum Type {
    NONE,
    TILE,
    MELRIBEX
  }

  /**
   * Derived from type and never parcelled itself. It stays NONE when type is blank or names no
   * constant.
   */
  private Type entityType = Type.NONE;

  public ExploreEntity() {
  }

  protected ExploreEntity(Parcel in) {
    this.id = in.readString();
    this.type = in.readString();
    this.title = in.readString();
    this.deepLink = in.readString();
    this.color = in.readString();
    // A flag byte of 0x01 means a list follows. A flag of 0x00 restores a null list rather than an
    // empty one, matching the null check in writeToParcel.
    if (in.readByte() == 0x01) {
      imageAssets = new ArrayList<>();
      in.readList(imageAssets, Asset.class.getClassLoader());
    } else {
      imageAssets = null;
    }
    setEntityType();
  }

  private void setEntityType() {
    // Matching is exact and case-sensitive: "TILE" gives TILE, but "tile" leaves the previous
    // value. A blank type also keeps the previous value, so entityType is not reset to NONE.
    if(Strings.isNotBlank(type)) {
      for (Type type : Type.values()) {
        if (this.type.equals(type.name())) {
          this.entityType = type;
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
    dest.writeString(deepLink);
    dest.writeString(color);
    if (imageAssets == null) {
      dest.writeByte((byte) 0x00);
    } else {
      dest.writeByte((byte) 0x01);
      dest.writeList(imageAssets);
    }
  }

  public static final Parcelable.Creator<ExploreEntity> CREATOR = new Parcelable.Creator<ExploreEntity>() {
    @Override
    public ExploreEntity createFromParcel(Parcel in) {
      return new ExploreEntity(in);
    }

    @Override
    public ExploreEntity[] newArray(int size) {
      return new ExploreEntity[size];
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
    setEntityType();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public List<Asset> getImageAssets() {
    return imageAssets;
  }

  public void setImageAssets(List<Asset> imageAssets) {
    this.imageAssets = imageAssets;
  }

  public String getDeepLink() {
    return deepLink;
  }

}
