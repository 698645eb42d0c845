/*
 * Abstract Parcelable base for share payloads: subclasses report a type number and may override
 * checkArgs, which by default accepts any object.
 */
package com.ss.android.ugc.live.tools.share.msg;

import android.os.Parcelable;

public abstract class HotSoonBaseObject implements Parcelable {

    public abstract int getObjectType();

    public boolean checkArgs() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
