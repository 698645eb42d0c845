package com.dalviza.melribex.api;

import android.os.Parcelable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Base of the models the API reads and writes (plain Jackson beans). Every model travels in
 * Intents and Bundles, so each subclass writes its own fields to a Parcel.
 */
public abstract class AbstractModelObject implements Parcelable {

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
