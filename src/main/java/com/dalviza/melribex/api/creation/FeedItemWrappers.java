package com.dalviza.melribex.api.creation;

import java.util.List;

final public class FeedItemWrappers {

    private FeedItemWrappers() {

    }

    /**
     * Returns the first index whose melribex id equals id, or -1. Wrappers without a melribex or
     * id are skipped, so a null id never matches.
     */
    public static int indexOfMelribexId(List<FeedItemWrapper> feedItems, String id) {
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItemWrapper wrapper = feedItems.get(i);
            if (wrapper.melribex != null && wrapper.melribex.getId() != null) {
                if (wrapper.melribex.getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
