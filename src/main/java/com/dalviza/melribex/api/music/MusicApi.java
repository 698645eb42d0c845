package com.dalviza.melribex.api.music;

import android.content.Context;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.util.Android;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Builds the fixed menu items and sections once per instance from the Context's strings. The
 * mapping functions in this package append to these shared sections and never clear them.
 */
public class MusicApi extends AbstractApi {

    public MusicService musicService = ApiServices.getService(MusicService.class);

    public MusicItem yourMusicItem;
    private MusicItem spotifyItem;

    public MusicSection forYouSection;
    public MusicSection discoverSection;
    public MusicSection popularSearchesSection;

    public MusicApi(Context context) {
        // The two fixed items use bundled drawables, so they keep a real iconResId and have no
        // thumbnail URL.
        yourMusicItem = new MusicItem("YOUR_MUSIC", context.getResources().getString(R.string.fg_feature_music_your_music), R.drawable.fg_icon_find_music_your_library);
        spotifyItem = new MusicItem("SPOTIFY", context.getResources().getString(R.string.fg_feature_music_spotify), R.drawable.fg_icon_find_music_spotify);

        forYouSection = new MusicSection("sectionForYou", context.getResources().getString(R.string.fg_feature_music_for_you));
        discoverSection = new MusicSection("sectionDiscover", context.getResources().getString(R.string.fg_feature_music_discover));
        popularSearchesSection = new MusicSection("Popular Searches", context.getResources().getString(R.string.fg_feature_music_popular_searches));
    }

    public final Observable<List<MusicCategory>> loadCategories() {
        // Every loader here uses the same chain. Only the element class and the key string passed
        // to AbstractApi$$Lambda$7 differ ("categories", "tracks" or "queries").
        return musicService.getMusicCategories()
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.getInstance())
                .f(AbstractApi$$Lambda$7.create(MusicCategory.class, "categories"));
    }

    public final Observable<List<MusicTrack>> loadCategoryTracks(String categoryId) {
        return musicService.getMusicTracksForCategory(categoryId)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.getInstance())
                .f(AbstractApi$$Lambda$7.create(MusicTrack.class, "tracks"));
    }

    public final Observable<List<String>> loadTopSearches() {
        return musicService.getTopMusicSearches()
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.getInstance())
                .f(AbstractApi$$Lambda$7.create(String.class, "queries"));
    }

    public final Observable<List<MusicTrack>> searchTracks(String query) {
        // The country code comes from the locale string that Android.getLocale() returns. It is
        // sent together with the search terms.
        String countryCode = (new Locale(Android.getLocale())).getCountry();
        return musicService.getTracksForQuery(countryCode, query)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.getInstance())
                .f(AbstractApi$$Lambda$7.create(MusicTrack.class, "tracks"));
    }

    public final Observable<Void> sendSearchTrackingEvent(JsonNode event) {
        // The response body is dropped, so subscribers only ever receive a null Void value.
        return musicService.sendMusicSearchTrackingEvent(event)
                .b(Schedulers.d())
                .a(AbstractApi$$Lambda$10.getInstance())
                .f(response -> null);
    }

}
