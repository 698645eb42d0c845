/*
 * Holds a string key with a value of any type so the pair can cross a Parcel. The Parcel
 * constructor must read the key and then the value, in the same order writeToParcel writes them.
 */
package com.bytedance.frameworks.core.monitor;

import android.os.Parcel;
import android.os.Parcelable;

class SPPair implements Parcelable {
    public String mKey;
    public Object mValue;

    public SPPair(String key, Object value) {
      mKey = key;
      mValue = value;
    }

    protected SPPair(Parcel in) {
      mKey = in.readString();
      // readValue needs a class loader to rebuild Parcelable or Serializable values, and this
      // class's own loader is supplied.
      mValue = in.readValue(getClass().getClassLoader());
    }

    public static final Creator<SPPair> CREATOR = new Creator<SPPair>() {
      @Override
      public SPPair createFromParcel(Parcel in) {
        return new SPPair(in);
      }

      @Override
      public SPPair[] newArray(int size) {
        return new SPPair[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(mKey);
      dest.writeValue(mValue);
    }
  }
