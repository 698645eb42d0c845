/*
 * Common interface for a melribex, whether it is held locally or in the cloud, exposing media
 * URIs, duration, ownership, visibility, audio, title, caption and counts. Callers test the kind
 * with isLocalMelribex or isCloudMelribex, then narrow it with getAsLocalMelribex or
 * getAsCloudMelribex. Extending Parcelable lets any implementation travel in a Parcel.
 */
package com.dalviza.melribex.model;

import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.model.cloud.MelribexCounts;
import com.dalviza.melribex.model.cloud.Music;
import com.dalviza.melribex.model.cloud.Reflip;

import java.util.List;

public interface Melribex extends Parcelable {

    public static final String PUBLIC =
            "PUBLIC";
    public static final String HIDDEN =
            "HIDDEN";

    /**
     * These are plain int codes, not an enum, so any int can be passed where one is expected; keep
     * the six values distinct.
     */
    public static final int FLIP_LOCAL = 1;
    public static final int FLIP_PUBLIC_MINE = 2;
    public static final int FLIP_PRIVATE_MINE = 3;
    public static final int FLIP_PUBLIC_THEY_ARE_PUBLIC = 4;
    public static final int FLIP_PUBLIC_THEY_ARE_PRIVATE = 5;
    public static final int FLIP_PRIVATE_THEIRS = 6;

    /** Image sizes. **/
    public static final int SIZE_SMALL = 160;
    public static final int SIZE_MEDIUM = 320;
    public static final int SIZE_LARGE = 640;
    /**
     * Integer.MAX_VALUE compares greater than every fixed size above it.
     */
    public static final int SIZE_ORIGINAL = Integer.MAX_VALUE;

    public Uri getDataUri();

    public Uri getShortUrl();
    public Uri getWebUri();

    public int frameCount();

    public long getTotalDuration();

    public float getAspectRatio();

    public boolean hasOwner();
    public User getCreatedBy();

    public String getCloudId();

    public boolean hasAudio();
    public String getAudioDescription();
    public String getStatus();

    public int getFlipState();
    public boolean flipStateOf(int ... parts);

    public boolean isInCloud();
    public boolean isLocalMelribex();
    public boolean isCloudMelribex();

    public LocalMelribex getAsLocalMelribex();
    public CloudMelribex getAsCloudMelribex();

    public boolean isMine();
    public boolean isPublic();
    public boolean isLiked();
    public boolean isReflip();
    public boolean isReflipped();

    public List<Reflip> getReflips();

    public Uri getVideoUri(int videoSize);

    public Uri getCoverUri(int imageSize);

    public String getTitle();
    public boolean hasTitle();

    public Long getLocalId();
    public long getCreatedTime();
    public long getUpdatedTime();

    public boolean hasAutoTime();
    public AutoTime getAutoTime();

    public RichText getCaption();
    public boolean hasCaption();

    /**
     * Implementations must not return null, so callers can read the counts without a null check.
     */
    @NonNull
    public MelribexCounts getMelribexCounts();

    /**
     * Redeclaring equals here only documents it; every implementation already inherits
     * Object.equals, so nothing forces an override.
     */
    @Override
    public boolean equals(Object obj);

    public Music getMusic();
}
