/*
 * Loads one melribex description from the app's bundled assets and presents it through the
 * Melribex interface. The constructor turns the URI path into an asset name, reads that file,
 * parses it as JSON and keeps the resulting FullyPopulatedMelribex in a single field. That field
 * is the only state written to and read from a Parcel, so an instance rebuilt through CREATOR
 * keeps its video and cover URIs.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Logger;
import com.dalviza.melribex.model.cloud.Asset;
import com.dalviza.melribex.model.cloud.MelribexCounts;
import com.dalviza.melribex.model.cloud.FullyPopulatedMelribex;
import com.dalviza.melribex.model.cloud.Music;
import com.dalviza.melribex.model.cloud.Parser;
import com.dalviza.melribex.model.cloud.Reflip;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.UriUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A Melribex read from a JSON file in the app's bundled assets. Only the video and cover URIs
 * come from the parsed data. All other accessors return fixed empty values.
 */
public class AssetMelribex
        implements
        Melribex {

    private static final String TAG = "Fg/AssetMelribex";
    /**
     * Stays null when the asset cannot be opened or read; getVideoUri and getCoverUri then fail
     * when they dereference it.
     */
    FullyPopulatedMelribex melribex;

    public AssetMelribex(Uri uri) {
        try {
            // The asset name is the URI path plus "/json" with its leading slashes removed,
            // because AssetManager names are relative; a path of "/intro" becomes "intro/json".
            String assetPath = uri.getPath() + "/json";
            while (assetPath.startsWith("/")) {
                assetPath = assetPath.substring(1);
            }
            InputStream inputStream = MelribexApplication.getContext().getAssets().open(assetPath);
            // The bytes are decoded with the platform default charset.
            String melribexJson = new String(UriUtil.readBytes(inputStream));
            melribex = Parser.parseMelribex(Json.parseTree(melribexJson));

        } catch (IOException e) {
            // On failure only a debug log is written, and melribex stays null.
            Logger.d(TAG, "can't open 'json' in " + uri.toString(), e);
        }
    }

    @Override
    public boolean isCloudMelribex() {
        // Reports neither cloud nor local, which matches the null returns of getAsCloudMelribex
        // and getAsLocalMelribex.
        return false;
    }

    @Override
    public boolean isLocalMelribex() {
        return false;
    }

    @Override
    public CloudMelribex getAsCloudMelribex() {
        return null;
    }

    @Override
    public LocalMelribex getAsLocalMelribex() {
        return null;
    }

    @Override
    public boolean isReflipped() {
        return false;
    }

    @Override
    public float getAspectRatio() {
        return 1f;
    }

    @Override
    public boolean isReflip() {
        return false;
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public List<Reflip> getReflips() {
        return null;
    }

    @Override
    public Long getLocalId() {
        return null;
    }

    @Override
    public String getCloudId() {
        return null;
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasCaption() {
        return false;
    }

    @Override
    public RichText getCaption() {
        return null;
    }

    @Override
    public boolean isInCloud() {
        return false;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public Uri getWebUri() {
        return null;
    }

    @Override
    public Uri getShortUrl() {
        return null;
    }

    @Override
    public Uri getVideoUri(int index) {
        // The index is ignored and the first video's URL is returned for every index; an empty
        // video list throws IndexOutOfBoundsException.
        return melribex.getVideos().get(0).getUrl();
    }

    @Override
    public Uri getCoverUri(int index) {
        // Like getVideoUri, this returns the first cover's URL for every index.
        return melribex.getCovers().get(0).getUrl();
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public long getUpdatedTime() {
        return 0;
    }

    @Override
    public long getTotalDuration() {
        return 0;
    }

    @Override
    public boolean hasAudio() {
        return false;
    }

    @Override
    public String getAudioDescription() {
        // Unlike the other text accessors, this returns an empty string rather than null.
        return "";
    }

    @Override
    public int frameCount() {
        return 0;
    }

    @Override
    public boolean hasAutoTime() {
        return false;
    }

    @Override
    public AutoTime getAutoTime() {
        return null;
    }

    @Override
    public boolean hasOwner() {
        return false;
    }

    @Override
    public User getCreatedBy() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isPublic() {
        return false;
    }

    @Override
    public MelribexCounts getMelribexCounts() {
        return null;
    }

    @Override
    public Music getMusic() {
        return null;
    }

    /**
     * A bundled melribex is nobody's and not public, which CloudMelribex reports as state 6.
     */
    @Override
    public int getFlipState() {
        return 6;
    }

    @Override
    public boolean flipStateOf(int... states) {
        // Returns true when any given state equals getFlipState, which is always 6; flipStateOf(2,
        // 6) is true, while flipStateOf(2) and a call with no arguments are false.
        for (int state : states) {
            if (state == getFlipState()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLiked() {
        return false;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parsed melribex is written. The Parcel constructor must read it back with the
        // same readValue call.
        dest.writeValue(this.melribex);
    }

    /**
     * Mirrors writeToParcel. The class loader of FullyPopulatedMelribex is needed to rebuild the
     * parcelled object, and a null written after a failed load reads back as null.
     */
    protected AssetMelribex(Parcel in) {
        this.melribex = (FullyPopulatedMelribex) in.readValue(FullyPopulatedMelribex.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<AssetMelribex> CREATOR = new Parcelable.Creator<AssetMelribex>() {
        @Override
        public AssetMelribex createFromParcel(Parcel source) {
            return new AssetMelribex(source);
        }

        @Override
        public AssetMelribex[] newArray(int size) {
            return new AssetMelribex[size];
        }
    };
}
