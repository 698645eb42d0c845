/*
 * Holds the single count of an explore row's extra data. The count is parcelled as one int, and
 * the protected constructor, which CREATOR calls, reads that int back.
 */
package com.dalviza.melribex.api.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;

/**
 * Extra data of an explore row, as the server sends it under "extra": the count shown with the
 * row.
 */
public class ExploreRowExtra extends AbstractModelObject implements Parcelable {
  private int count;

  public ExploreRowExtra() {
  }

  protected ExploreRowExtra(Parcel in) {
    // Reads the one int that writeToParcel writes; an instance whose count was never set parcels
    // and restores 0.
    this.count = in.readInt();
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only field written, so the parcel is exactly one int long.
    dest.writeInt(count);
  }

  public static final Parcelable.Creator<ExploreRowExtra> CREATOR = new Parcelable.Creator<ExploreRowExtra>() {
    @Override
    public ExploreRowExtra createFromParcel(Parcel in) {
      return new ExploreRowExtra(in);
    }

    @Override
    public ExploreRowExtra[] newArray(int size) {
      return new ExploreRowExtra[size];
    }
  };
}
