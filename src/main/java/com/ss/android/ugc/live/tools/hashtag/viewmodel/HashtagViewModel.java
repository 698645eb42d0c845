/*
 * Drives a hashtag picker: it builds a default list from recommended hashtags, stored used
 * hashtags and the user's favorites, and it runs debounced searches. It also pages more search or
 * favorite results, looks up a hashtag by id and creates hashtags, publishing each outcome through
 * LiveData fields the screen observes. Requests run on the io scheduler and their results are
 * handled on the main thread. collectOffset, searchOffset and currentQuery are shared state:
 * getDefaultItems and performSearch reset them, and the load-more methods read and advance them,
 * so paging depends on one of those running first.
 */
package com.ss.android.ugc.live.tools.hashtag.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.b;
import com.bytedance.common.utility.g;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.model.HashTag;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.tools.basic.ResponseMeta;
import com.ss.android.ugc.live.tools.hashtag.api.ExceptionWrapper;
import com.ss.android.ugc.live.tools.hashtag.api.IHashtagSearchApi;
import com.ss.android.ugc.live.tools.hashtag.model.HashtagItem;
import com.ss.android.ugc.live.tools.hashtag.model.HashtagSearchModel;
import com.ss.android.ugc.live.tools.publish.utils.UsedHashTagUtils;
import com.ss.android.ugc.live.tools.utils.rxutils.RxViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.z;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HashtagViewModel extends RxViewModel {

    /**
     * Stored in ExceptionWrapper so the observer of getError can tell which request failed;
     * ERROR_LOAD_MORE covers both search paging and favorites paging.
     */
    public static final int ERROR_LOAD = 100;
    public static final int ERROR_LOAD_MORE = 101;
    public static final int ERROR_SEARCH = 102;
    public static final int ERROR_CREATE = 103;
    public static final int ERROR_INFO = 104;

    /**
     * Receives whole-list replacements, from the default load or the first page of a search;
     * moreItems carries only the next page's rows for appending.
     */
    private MutableLiveData<List<HashtagItem>> hashtagItems = new MutableLiveData<>();
    private MutableLiveData<List<HashtagItem>> moreItems = new MutableLiveData<>();
    private MutableLiveData<HashTag> createResult = new MutableLiveData<>();
    private MutableLiveData<HashTag> queryResult = new MutableLiveData<>();
    /**
     * Search paging and favorites paging both write this flag, so it reflects whichever page
     * arrived last; getDefaultItems does not set it.
     */
    private MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    /**
     * Set to true when a current search returns no hits and to false when it returns some; only
     * performSearch writes it.
     */
    private MutableLiveData<Boolean> emptyFlag = new MutableLiveData<>();
    private MutableLiveData<ExceptionWrapper> errors = new MutableLiveData<>();

    /**
     * Offset sent for the next favorites page, advanced by the size of each mapped favorites list.
     */
    private int collectOffset = 0;
    /**
     * Offset for the next search page; performSearch and getDefaultItems reset it to 0.
     */
    private int searchOffset = 0;
    /**
     * The latest query as typed, untrimmed; null after getDefaultItems, which turns loadMoreSearch
     * into a no-op.
     */
    private String currentQuery;

    /**
     * Receives typed text from search; the pipeline built in the constructor turns it into
     * performSearch calls.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();
    private IHashtagSearchApi searchApi = EnvUtils.liveStreamService()
            .createApi(IHashtagSearchApi.class);

    /**
     * Empty strings are filtered again inside the pipeline. With the 200 ms debounce, typing a, ab
     * and abc less than 200 ms apart yields a single performSearch("abc"). onCleared completes
     * this subject.
     */
    public HashtagViewModel() {

        // typed queries are debounced before a search request is sent
        addDisposable(searchSubject
                .filter(s -> !TextUtils.isEmpty(s))
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> performSearch(s)
                        , Throwable::printStackTrace));

    }

    /**
     * Resets paging and query state, then zips the recommend request with the first favorites page
     * (offset 0, count 20). The combined list holds two fixed rows with codes 5 and 6, the second
     * labeled with the remove string, then the recommended rows under their title, the
     * used-hashtag rows, and finally the favorites. zip emits only when both requests yield a
     * value, so a failure in either posts ERROR_LOAD and leaves hashtagItems unchanged.
     */
    public void getDefaultItems() {
        collectOffset = 0;
        searchOffset = 0;
        currentQuery = null;
        long userId = EnvUtils.liveStreamService().getCurUserId();
        addDisposable(z.zip(searchApi.getSearchRecommend().map(response -> {
            List<HashtagItem> items = new ArrayList<>();
            items.add(new HashtagItem(5));
            items.add(new HashtagItem(
                    EnvUtils.context().getString(R.string.short_video_hashtag_remove),
                    6));
            items.addAll(toRecommendItems(response.data));
            items.addAll(buildUsedItems());
            return items;

        }), searchApi.getMyCollectionTag(userId, 0, 20).map(response ->
                toCollectItems(response.data, true)
        ).doOnNext(items -> {
            // Advances collectOffset by the size of the mapped favorites list, so loadMoreCollect
            // continues from there.
            collectOffset += items.size();
        }), (items, tagItems) -> {
            // Appends to and returns the recommend-side list, which keeps favorites after the
            // recommended and used rows.
            items.addAll(tagItems);
            return items;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
            hashtagItems.postValue(items);
        }, throwable -> {
            errors.postValue(new ExceptionWrapper(throwable, ERROR_LOAD));
        }));

    }

    /**
     * Posts the fetched hashtag to queryResult, so null data is posted as null. A failure goes to
     * errors with ERROR_INFO.
     */
    public void getHashTagById(long id) {
        addDisposable(searchApi.getHashTagById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        queryResult.postValue(response.data);
                    }
                }, throwable ->
                        errors.postValue(new ExceptionWrapper(throwable, ERROR_INFO))
                ));
    }

    /**
     * Forwards text to the debounced subject rather than searching directly, so rapid calls
     * collapse into one request.
     */
    public void search(String s) {
        if (!TextUtils.isEmpty(s)) {
            searchSubject.onNext(s);
        }
    }

    /**
     * Starts a fresh search: stores the untrimmed query, resets searchOffset and asks for the
     * first 20 hits for the trimmed text. Earlier requests stay subscribed, so the currentQuery
     * check below keeps an older reply from overwriting a newer one.
     */
    private void performSearch(String query) {
        currentQuery = query;
        searchOffset = 0;
        addDisposable(searchApi.search(query.trim(), 0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && response.data != null && response.extra != null) {
                        ResponseMeta extra = response.extra;
                        List<HashtagItem> hashtagItems = toSearchItems(response.data);
                        // A reply whose echoed query differs from the latest query is
                        // dropped.
                        if (TextUtils.equals(currentQuery, extra.query)) {
                            // The offset is the raw hit count, taken before the code-5 row is
                            // inserted at index 0; for example, 20 hits give offset 20 and a
                            // 21-row list.
                            searchOffset = response.data.size();
                            // An empty result only raises emptyFlag; hashtagItems and hasMore keep
                            // their previous values.
                            if (hashtagItems == null || hashtagItems.isEmpty()) {
                                emptyFlag.postValue(true);
                            } else {
                                emptyFlag.postValue(false);
                                hashtagItems.add(0, new HashtagItem(5));
                                this.hashtagItems.postValue(hashtagItems);
                                hasMore.postValue(extra.hasMore);
                            }
                        }
                    }
                }, throwable ->
                        errors.postValue(new ExceptionWrapper(throwable, ERROR_SEARCH))
                ));
    }

    /**
     * Requests the next 20 hits from searchOffset for the current query and posts them to
     * moreItems for appending. It returns early when no query is active, such as after
     * getDefaultItems.
     */
    public void loadMoreSearch() {
        if (TextUtils.isEmpty(currentQuery)) {
            return;
        }

        addDisposable(searchApi.search(currentQuery.trim(), searchOffset,
                20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && response.data != null && response.extra != null) {
                        ResponseMeta extra = response.extra;
                        // A reply for a query that has since changed is ignored and does not
                        // advance the offset.
                        if (TextUtils.equals(currentQuery, extra.query)) {
                            List<HashtagItem> hashtagItems = toSearchItems(response.data);
                            // The offset grows by the hits received, for example 20 and then 40
                            // after two full pages.
                            searchOffset += hashtagItems.size();
                            hasMore.postValue(extra.hasMore);
                            moreItems.postValue(hashtagItems);
                        }
                    }
                }, throwable -> errors.postValue(new ExceptionWrapper(throwable, ERROR_LOAD_MORE))
                ));
    }

    /**
     * Fetches the next 20 favorites from collectOffset without a title row, posts them to
     * moreItems and updates the shared hasMore flag. It ignores currentQuery, so the caller
     * chooses which kind of paging applies.
     */
    public void loadMoreCollect() {
        long userId = EnvUtils.liveStreamService().getCurUserId();
        addDisposable(searchApi.getMyCollectionTag(userId, collectOffset,
                20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ResponseMeta extra = response.extra;
                    List<HashtagItem> hashtagItems = toCollectItems(response.data, false);
                    collectOffset += hashtagItems.size();
                    hasMore.postValue(extra.hasMore);
                    moreItems.postValue(hashtagItems);
                }, throwable -> errors.postValue(new ExceptionWrapper(throwable, ERROR_LOAD_MORE))
                ));
    }

    /**
     * Both branches post the returned hashtag to createResult. On failure they attach the
     * requested name to the ERROR_CREATE wrapper so the observer knows which name failed.
     */
    public void createHashTag(String name) {
        if (EnvUtils.liveStreamService().isI18N()) {
            addDisposable(searchApi.create(name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                createResult.postValue(response.data);
                            }, throwable -> {
                                ExceptionWrapper wrapper = new ExceptionWrapper(throwable,
                                        ERROR_CREATE);
                                wrapper.setData(name);
                                errors.postValue(wrapper);
                            }));
        } else {
            addDisposable(searchApi.createNew(name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                createResult.postValue(response.data);
                            }, throwable -> {
                                ExceptionWrapper wrapper = new ExceptionWrapper(throwable,
                                        ERROR_CREATE);
                                wrapper.setData(name);
                                errors.postValue(wrapper);
                            }));
        }
    }

    /**
     * Maps each hit to a code-1 item, copying its highlight list and exist flag. Null or empty
     * input gives an empty list, never null.
     */
    private List<HashtagItem> toSearchItems(List<HashtagSearchModel> data) {
        List<HashtagItem> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (HashtagSearchModel model : data) {
                HashTag hashTag = model.getHashTag();
                HashtagItem item = new HashtagItem(hashTag, 1);
                item.setTextHighlightList(model.getHighlightList());
                item.setExist(model.isExist());
                items.add(item);
            }

        }
        return items;
    }

    /**
     * Builds code-8 favorite rows, all marked as existing. A code-7 title comes first only when
     * needTitle is set and the data is non-empty, so empty input gives an empty list with no
     * title.
     */
    private List<HashtagItem> toCollectItems(List<HashTag> data, boolean needTitle) {
        List<HashtagItem> items = new ArrayList<>();
        if (!g.isEmpty(data)) {
            if (needTitle) {
                items.add(new HashtagItem(
                        EnvUtils.context().getString((R.string.short_video_hashtag_collection)),
                        7));
            }
            for (HashTag hashTag : data) {
                HashtagItem item = new HashtagItem(hashTag, 8);
                item.setExist(true);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same shape as the favorites mapping: a code-3 title followed by code-0 rows marked as
     * existing, or an empty list when there is nothing to recommend.
     */
    private List<HashtagItem> toRecommendItems(List<HashTag> data) {
        List<HashtagItem> items = new ArrayList<>();
        if (!g.isEmpty(data)) {
            items.add(new HashtagItem(
                    EnvUtils.context().getString(R.string.hashtag_recommend),
                    3));
            for (HashTag hashTag : data) {
                HashtagItem item = new HashtagItem(hashTag, 0);
                item.setExist(true);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Merges the stored HashTag entries first and the stored titles second under a code-4 title,
     * dropping null items and items with empty titles. The list is cut to nine rows counting the
     * title; for example, 6 tags and 5 titles give 12 rows, trimmed to 9. It returns an empty list
     * when both sources are empty.
     */
    private List<HashtagItem> buildUsedItems() {
        List<HashtagItem> usedHashTags = toUsedTitleItems(UsedHashTagUtils.getUsedHashTagTitles());
        List<HashtagItem> newFavor = toUsedTagItems(UsedHashTagUtils.getUsedHashTags());
        List<HashtagItem> historyTags = new ArrayList<>();
        if (!b.isEmpty(usedHashTags) || !b.isEmpty(newFavor)) {
            historyTags.add(new HashtagItem(
                    EnvUtils.context().getString(R.string.hashtag_used),
                    4));
            if (!b.isEmpty(newFavor)) {
                for (HashtagItem item : newFavor) {
                    if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                        historyTags.add(item);
                    }
                }
            }
            if (!b.isEmpty(usedHashTags)) {
                for (HashtagItem item : usedHashTags) {
                    if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                        historyTags.add(item);
                    }
                }
            }
            historyTags = historyTags.size() > 9 ? historyTags.subList(0, 9)
                    : historyTags;
        }
        return historyTags;
    }

    /**
     * Wraps each stored title as a code-2 item; a null or empty list gives an empty result.
     */
    private List<HashtagItem> toUsedTitleItems(List<String> histories) {
        List<HashtagItem> items = new ArrayList<>();
        if (histories != null && !histories.isEmpty()) {
            for (String name : histories) {
                items.add(new HashtagItem(name, 2));
            }
        }
        return items;
    }

    /**
     * Same as the title mapping, but wraps stored HashTag objects, also with code 2.
     */
    private List<HashtagItem> toUsedTagItems(List<HashTag> histories) {
        List<HashtagItem> items = new ArrayList<>();
        if (histories != null && !histories.isEmpty()) {
            for (HashTag name : histories) {
                items.add(new HashtagItem(name, 2));
            }
        }
        return items;
    }


    /**
     * Completing the subject stops any further queries from entering the debounce pipeline once
     * the view model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        searchSubject.onComplete();
    }

    /**
     * Each getter returns the mutable LiveData instance itself for the screen to observe.
     */
    public MutableLiveData<HashTag> getCreateHashTag() {
        return createResult;
    }

    public MutableLiveData<HashTag> getQueryHashTag() {
        return queryResult;
    }

    public MutableLiveData<List<HashtagItem>> getHashtagItems() {
        return hashtagItems;
    }

    public MutableLiveData<Boolean> getMore() {
        return hasMore;
    }

    public MutableLiveData<Boolean> getEmpty() {
        return emptyFlag;
    }

    public MutableLiveData<ExceptionWrapper> getError() {
        return errors;
    }

    public MutableLiveData<List<HashtagItem>> getMoreItems() {
        return moreItems;
    }
}
