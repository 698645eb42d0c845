/*
 * Loads music lists for a music picker and exposes each as LiveData. Remote lists (hot tabs, one
 * tab's songs, a user's favorites, search results) come from a CameraMusicService built from the
 * dependency graph on every call, and the local list comes from LocalMusicScanner. fetchMusicDatas
 * picks one loader by data type. Each loader runs its work on the io scheduler, delivers on the
 * main thread and hands its Disposable to addDisposable. The three paged loaders ask for
 * REQUEST_COUNT items from the caller's offset and share one hasMore LiveData, so it reflects
 * whichever page arrived last. Favoriting is separate: executeDataSetFavorite reports status codes
 * through a callback and returns its Disposable to the caller.
 */
package com.ss.android.ugc.live.tools.music.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.tools.hashtag.api.ExceptionWrapper;
import com.ss.android.ugc.live.tools.music.callback.FavoriteCallback;
import com.ss.android.ugc.live.tools.music.constants.MusicDataType;
import com.ss.android.ugc.live.tools.music.util.LocalMusicScanner;
import com.ss.android.ugc.live.tools.music.model.CameraMusic;
import com.ss.android.ugc.live.tools.music.model.CameraMusicTabItem;
import com.ss.android.ugc.live.tools.music.model.MusicListRequest;
import com.ss.android.ugc.live.tools.music.net.CameraMusicService;
import com.ss.android.ugc.live.tools.utils.rxutils.RxViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MusicMainViewModel extends RxViewModel {
    /**
     * Each list LiveData holds only the latest page returned for its source; a new response
     * replaces the value rather than adding to it.
     */
    private MutableLiveData<List<CameraMusic>> tabMusicListData;
    private MutableLiveData<List<CameraMusic>> favoritesMusicListData;
    private MutableLiveData<List<CameraMusic>> localMusicListData;
    private MutableLiveData<List<CameraMusic>> searchMusicListData;
    private MutableLiveData<List<CameraMusicTabItem>> musicHotTabsLiveData;
    /**
     * Page size passed as the count of every paged request (tab songs, favorites and search).
     */
    public static final int REQUEST_COUNT = 16;
    /**
     * Code put in the ExceptionWrapper posted to error when the favorites list fails; no other
     * loader posts to error.
     */
    public static final int ERROR_FAVORITE = 111;
    private MutableLiveData<Integer> collectResponseCode, unCollectResponseCode;
    /**
     * Shared by the tab, favorites and search loaders, so observers must know which list they last
     * requested to read it correctly.
     */
    private MutableLiveData<Boolean> hasMore;
    private MutableLiveData<ExceptionWrapper> error;

    /**
     * Every LiveData starts with no value, so observers receive nothing until the first matching
     * load completes.
     */
    public MusicMainViewModel() {
        super();
        this.tabMusicListData = new MutableLiveData<>();
        this.favoritesMusicListData = new MutableLiveData<>();
        this.localMusicListData = new MutableLiveData<>();
        this.searchMusicListData = new MutableLiveData<>();
        this.musicHotTabsLiveData = new MutableLiveData<>();
        this.collectResponseCode = new MutableLiveData<>();
        this.unCollectResponseCode = new MutableLiveData<>();
        this.hasMore = new MutableLiveData<>();
        this.error = new MutableLiveData<>();
    }

    public LiveData<List<CameraMusicTabItem>> getMusicHotTabsLiveData() {
        return musicHotTabsLiveData;
    }

    public MutableLiveData<List<CameraMusic>> getTabMusicListData() {
        return tabMusicListData;
    }

    /**
     * Swaps in a whole new LiveData instance; observers attached to the previous instance keep it
     * and see no later loads, so replace it before observing.
     */
    public void setTabMusicListData(MutableLiveData<List<CameraMusic>> tabMusicListData) {
        this.tabMusicListData = tabMusicListData;
    }

    public MutableLiveData<List<CameraMusic>> getFavoritesMusicListData() {
        return favoritesMusicListData;
    }

    public void setFavoritesMusicListData(MutableLiveData<List<CameraMusic>> favoritesMusicListData) {
        this.favoritesMusicListData = favoritesMusicListData;
    }

    public MutableLiveData<List<CameraMusic>> getLocalMusicListData() {
        return localMusicListData;
    }

    public void setLocalMusicListData(MutableLiveData<List<CameraMusic>> localMusicListData) {
        this.localMusicListData = localMusicListData;
    }

    public MutableLiveData<List<CameraMusic>> getSearchMusicListData() {
        return searchMusicListData;
    }

    public void setSearchMusicListData(MutableLiveData<List<CameraMusic>> searchMusicListData) {
        this.searchMusicListData = searchMusicListData;
    }

    public MutableLiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public MutableLiveData<ExceptionWrapper> getError() {
        return error;
    }

    public LiveData<Integer> getCollectResponseCode() {
        return collectResponseCode;
    }

    public LiveData<Integer> getUnCollectResponseCode() {
        return unCollectResponseCode;
    }

    /**
     * Builds a service instance from the graph, then starts the loader for type. Each call starts
     * an independent request, so two quick calls for the same type can both finish and the later
     * arrival wins.
     */
    public void fetchMusicDatas(MusicDataType type, MusicListRequest request) {
        CameraMusicService cameraMusicServiceApi =
                ShortVideoContext
                        .getGraph(IComponent.class)
                        .getLiveStreamService()
                        .createApi(CameraMusicService.class);
        switch (type) {
            case TYPE_HOT:
                addDisposable(loadTabMusicList(cameraMusicServiceApi, request));
                break;

            case TYPE_FAVORITE:
                addDisposable(loadFavoriteMusicList(cameraMusicServiceApi, request));
                break;

            case TYPE_TAB:
                 addDisposable(loadHotTabs(cameraMusicServiceApi, request));
                break;

            // Local music is read through LocalMusicScanner, so no service is used here.
            case TYPE_LOCAL:
                addDisposable(loadLocalMusicList());
                break;

            case TYPE_SEARCH:
                addDisposable(loadSearchMusicList(cameraMusicServiceApi, request));
                break;

            // Types without a loader are ignored.
            default:
        }
    }

    /**
     * Sends a set or unset request depending on favorite and passes the response status code to
     * the matching callback method; with a null callback the result is dropped. Failures only
     * print a stack trace and invoke no callback. The Disposable is not registered with this view
     * model, so the caller must keep and dispose it.
     */
    public Disposable executeDataSetFavorite(String itemId, boolean favorite, FavoriteCallback callback) {
        CameraMusicService cameraMusicServiceApi =
                ShortVideoContext
                        .getGraph(IComponent.class)
                        .getLiveStreamService()
                        .createApi(CameraMusicService.class);
        return (favorite
                ? cameraMusicServiceApi.setMusicFavorite(itemId)
                : cameraMusicServiceApi.unSetMusicFavorite(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (favorite) {
                        if (callback != null) {
                            callback.onCollectMusicFinish(response.statusCode);
                        }
                    } else {
                        if (callback != null) {
                            callback.onUnCollectMusicFinish(response.statusCode);
                        }
                    }
                }, ThrowableExtension::printStackTrace);
    }

    /**
     * Posts the server's tab list to musicHotTabsLiveData; a failure is only printed and leaves
     * the previous value in place.
     */
    private Disposable loadHotTabs(CameraMusicService cameraMusicServiceApi, MusicListRequest request) {
        return cameraMusicServiceApi
                .getHotMusicTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> musicHotTabsLiveData.postValue(response.data), ThrowableExtension::printStackTrace);
    }

    /**
     * Loads one page of a tab's songs by the request's id and offset.
     */
    private Disposable loadTabMusicList(CameraMusicService cameraMusicServiceApi, MusicListRequest request) {
        return cameraMusicServiceApi
                .getMusicListById(request.getId(), request.getOffset(), REQUEST_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // postValue queues the list for the next main-loop pass, while setValue below
                    // takes effect at once, so hasMore observers are notified before list
                    // observers.
                    tabMusicListData.postValue(response.data);
                    hasMore.setValue(response.extra.hasMore);
                }, ThrowableExtension::printStackTrace);
    }

    /**
     * Loads one page of the given user's favorites. Unlike the other loaders, a failure is
     * published through error with ERROR_FAVORITE, so observers can tell it apart.
     */
    private Disposable loadFavoriteMusicList(CameraMusicService cameraMusicServiceApi, MusicListRequest request) {
        return cameraMusicServiceApi
                .getFavoriteMusicList(request.getUserId(), request.getOffset(), REQUEST_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    favoritesMusicListData.postValue(response.data);
                    hasMore.setValue(response.extra.hasMore);
                }, e -> error.setValue(new ExceptionWrapper(e, ERROR_FAVORITE)));
    }

    /**
     * Search sends the key, offset and request type along with the page size.
     */
    private Disposable loadSearchMusicList(CameraMusicService cameraMusicServiceApi, MusicListRequest request) {
        return cameraMusicServiceApi
                .getSearchMusicList(request.getSearchKey(), request.getOffset(), request.getType(), REQUEST_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    searchMusicListData.postValue(response.data);
                    hasMore.setValue(response.extra.hasMore);
                }, ThrowableExtension::printStackTrace);
    }

    private Disposable loadLocalMusicList() {
        // Wraps the synchronous scan in an Observable that emits one list and completes, so the
        // scan runs on the io scheduler and only its result reaches the main thread.
        return Observable.<List<CameraMusic>>create(emitter -> {
            List<CameraMusic> localMusicList = LocalMusicScanner.scanLocalMusicList(EnvUtils.context());
            emitter.onNext(localMusicList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((localMusicList) -> {
                    // setValue is allowed here because observeOn already moved delivery to the
                    // main thread.
                    localMusicListData.setValue(localMusicList);
                }, ThrowableExtension::printStackTrace);
    }
}
