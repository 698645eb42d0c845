/*
 * Stand-in for io.branch.referral.util.LinkProperties (Branch deep-link SDK), which is not served
 * here. It holds the properties of a share link.
 */
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {
    private String channel;
    private String feature;
    private final Map<String, String> controlParams = new LinkedHashMap<>();

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }
}
