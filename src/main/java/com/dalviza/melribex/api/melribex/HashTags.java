package com.dalviza.melribex.api.melribex;

import android.support.annotation.Nullable;

import com.dalviza.melribex.api.user.User;

/**
 * Tests on hashtags (challenges) used by their header views.
 */
public final class HashTags {

    private HashTags() {
    }

    /**
     * True when the tag names the user who created it.
     */
    public static boolean hasCreator(@Nullable HashTag hashTag) {
        return hashTag != null && hashTag.getCreatedByUser() != null;
    }

    /**
     * True when the tag's creator can be opened and followed, that is, has an id.
     */
    public static boolean hasValidCreator(@Nullable HashTag hashTag) {
        if (!hasCreator(hashTag)) {
            return false;
        }
        final User creator = hashTag.getCreatedByUser();
        return creator.getId() != null && !creator.getId().isEmpty();
    }
}
