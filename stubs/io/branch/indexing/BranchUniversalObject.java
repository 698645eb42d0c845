/*
 * Stand-in for io.branch.indexing.BranchUniversalObject (Branch deep-link SDK), which is not
 * served here. It holds the content of a share link; generateShortUrl sends nothing and answers
 * with a BranchError (no connection to the Branch server), so callers use their own deep link.
 */
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String canonicalIdentifier;
    private String title;
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties,
            final Branch.BranchLinkCreateListener callback) {
        if (callback != null) {
            callback.onLinkCreate(null, new BranchError(
                    "Trouble creating a URL: no connection to the Branch server",
                    BranchError.ERR_BRANCH_NO_CONNECTIVITY));
        }
    }
}
