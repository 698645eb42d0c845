/*
 * One search hit parsed with Gson: the matched hashtag, a list of highlight strings and an exist
 * flag. HashtagViewModel copies all three onto a HashtagItem when it builds search rows.
 */
package com.ss.android.ugc.live.tools.hashtag.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ugc.live.shortvideo.model.HashTag;

import java.util.List;

@Keep
public class HashtagSearchModel {
    /**
     * hashtag
     */
    @SerializedName("hashtag")
    private HashTag hashTag;

    /**
     * highlight
     */
    @SerializedName("highlight")
    private List<String> highlightList;

    /**
     * Read from the JSON key exist and passed unchanged to HashtagItem.setExist.
     */
    @SerializedName("exist")
    private boolean exist;

    public HashTag getHashTag() {
        return hashTag;
    }

    public void setHashTag(HashTag hashTag) {
        this.hashTag = hashTag;
    }

    public List<String> getHighlightList() {
        return highlightList;
    }

    public void setHighlightList(List<String> highlightList) {
        this.highlightList = highlightList;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
