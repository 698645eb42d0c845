/*
 * Wraps one Jackson JSON tree, client, unchanged, and moves it through Android parcels with
 * Parcel.writeValue and readValue. The no-argument constructor leaves client null, and a null
 * client comes back null after a round trip. CREATOR sends unparceling to the protected
 * constructor, which reads exactly the one value that writeToParcel writes.
 */
package com.dalviza.melribex.api.melribex;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.api.AbstractModelObject;
import com.fasterxml.jackson.databind.JsonNode;

public class ByteDanceABContent extends AbstractModelObject {

    private JsonNode client;

    public ByteDanceABContent() {
    }

    public ByteDanceABContent(JsonNode client) {
        this.client = client;
    }

    public JsonNode getClient() {
        return client;
    }

    protected ByteDanceABContent(Parcel in) {
        client = (JsonNode) in.readValue(JsonNode.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(client);
    }

    public static final Parcelable.Creator<ByteDanceABContent> CREATOR = new Parcelable.Creator<ByteDanceABContent>() {
        @Override
        public ByteDanceABContent createFromParcel(Parcel in) {
            return new ByteDanceABContent(in);
        }

        @Override
        public ByteDanceABContent[] newArray(int size) {
            return new ByteDanceABContent[size];
        }
    };


}
