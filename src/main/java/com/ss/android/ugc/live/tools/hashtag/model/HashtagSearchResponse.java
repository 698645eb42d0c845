/*
 * Holds one page of hashtag search hits under data, plus an extra block parsed by fastjson that
 * echoes the query and carries real_query, a contain_illegal flag, a total and a has_more flag.
 * merge appends a following page and adopts its extra, so after several merges extra describes the
 * last page loaded while data holds every hit.
 */
package com.ss.android.ugc.live.tools.hashtag.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HashtagSearchResponse {
    /**
     * data
     */
    @JSONField(name = "data")
    private List<HashtagSearchModel> data;

    @JSONField(name = "extra")
    private SearchExtra extra;

    public List<HashtagSearchModel> getData() {
        return data;
    }

    public void setData(List<HashtagSearchModel> data) {
        this.data = data;
    }

    public SearchExtra getExtra() {
        return extra;
    }

    public void setExtra(SearchExtra extra) {
        this.extra = extra;
    }

    /**
     * A null response changes nothing; a response with null data still replaces extra, including
     * with null. The receiver's data list must already exist and accept addAll.
     */
    public void merge(HashtagSearchResponse response) {
        if (response != null) {
            if (response.getData() != null) {
                this.data.addAll(response.getData());
            }
            this.setExtra(response.getExtra());
        }
    }

    /**
     * Search paging metadata. Besides total and has_more it keeps the two query strings and the
     * contain_illegal flag exactly as the extra object sends them.
     */
    public static class SearchExtra {
        /**
         * query
         */
        @JSONField(name = "query")
        private String query;

        @JSONField(name = "real_query")
        private String realQuery;

        @JSONField(name = "contain_illegal")
        private boolean containIllegal;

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

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getRealQuery() {
            return realQuery;
        }

        public void setRealQuery(String realQuery) {
            this.realQuery = realQuery;
        }

        public boolean isContainIllegal() {
            return containIllegal;
        }

        public void setContainIllegal(boolean containIllegal) {
            this.containIllegal = containIllegal;
        }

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
