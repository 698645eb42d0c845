/*
 * Holds one page of a user's favorite hashtags, parsed by fastjson from the data and extra JSON
 * keys, where extra carries a total and a has_more flag. merge appends a later page's list and
 * takes that page's extra, so an accumulated object reports the paging state of the last page
 * merged.
 */
package com.ss.android.ugc.live.tools.hashtag.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.ss.android.ugc.live.shortvideo.model.HashTag;

import java.util.List;

@Keep
public class HashtagCollectionResponse {

    @JSONField(name = "data")
    private List<HashTag> data;

    @JSONField(name = "extra")
    private CollectionExtra extra;

    public List<HashTag> getData() {
        return data;
    }

    public void setData(List<HashTag> data) {
        this.data = data;
    }

    public CollectionExtra getExtra() {
        return extra;
    }

    public void setExtra(CollectionExtra extra) {
        this.extra = extra;
    }

    /**
     * A null response leaves this object unchanged, while a response whose data is null still
     * replaces extra. The receiver needs a non-null list that accepts addAll.
     */
    public void merge(HashtagCollectionResponse response) {
        if (response != null) {
            if (response.getData() != null) {
                this.data.addAll(response.getData());
            }
            this.setExtra(response.getExtra());
        }
    }

    /**
     * Paging metadata read from the extra object; total and hasMore come straight from the JSON
     * with no derived values.
     */
    public static class CollectionExtra {
        /**
         * total
         */
        @JSONField(name = "total")
        private long total;

        /**
         * has_more
         */
        @JSONField(name = "has_more")
        private boolean hasMore;

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }
    }
}
