/*
 * Declares the HTTP endpoints the camera music screens use: collection tabs, songs in a
 * collection, song search, a user's favorites, and favoriting or unfavoriting a song. Each list
 * call returns a MusicResponse wrapping its payload, and the two favorite calls return a
 * FavoriteResponse. The list calls that page take an offset and a count as query parameters.
 */
package com.ss.android.ugc.live.tools.music.net;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.Query;
import com.ss.android.ugc.live.tools.music.model.CameraMusic;
import com.ss.android.ugc.live.tools.music.model.CameraMusicTabItem;
import com.ss.android.ugc.live.tools.music.model.FavoriteResponse;
import com.ss.android.ugc.live.tools.music.model.MusicResponse;

import io.reactivex.z;

import java.util.List;

public interface CameraMusicService {

    /**
     * Value for the search call's type query parameter; SEARCH_TYPE_VIDEO is the other shown
     * value.
     */
    String SEARCH_TYPE_KMUSIC = "kmusic";

    String SEARCH_TYPE_VIDEO = "video";

    int CURSOR_STEP = 16;

    @GET("/hotsoon/music/collections/")
    z<MusicResponse<List<CameraMusicTabItem>>> getHotMusicTabs();

    /**
     * The collection id replaces {id} in the path, and paging comes from offset plus count.
     */
    @GET("/hotsoon/music/collections/{id}/songs/")
    z<MusicResponse<List<CameraMusic>>> getMusicListById(@Path("id") String id,
                                                         @Query("offset") int offset,
                                                         @Query("count") int count);

    /**
     * The search key is sent as the q parameter alongside the paging values and a type such as the
     * constants above.
     */
    @GET("/hotsoon/song/search/")
    z<MusicResponse<List<CameraMusic>>> getSearchMusicList(@Query("q") String searchKey,
                                                           @Query("offset") int offset,
                                                           @Query("type") String type,
                                                           @Query("count") int count);

    /**
     * The user id is a long and fills the {user_id} path segment.
     */
    @GET("/hotsoon/song/user/{user_id}/favorites/")
    z<MusicResponse<List<CameraMusic>>> getFavoriteMusicList(@Path("user_id") long userId,
                                                             @Query("offset") int offset,
                                                             @Query("count") int count);

    /**
     * Favoriting and unfavoriting are paired POSTs on the same music id path, and neither has a
     * body.
     */
    @POST("/hotsoon/song/{music_id}/favorite/")
    z<FavoriteResponse> setMusicFavorite(@Path("music_id") String musicId);

    @POST("/hotsoon/song/{music_id}/cancel_favorite/")
    z<FavoriteResponse> unSetMusicFavorite(@Path("music_id") String musicId);

}
