package com.dalviza.melribex.api.music;

import android.content.Context;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$7;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.util.Android;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Builds the fixed menu items and sections once per instance from the Context's strings. The
 * mapping functions in this package append to these shared sections; loadCategory and
 * MusicApi$$Lambda$1 empty them first.
 */
public class MusicApi extends AbstractApi {

    public MusicService musicService = ApiServices.getService(MusicService.class);
    /**
     * The same service as musicService.
     */
    public MusicService service = musicService;

    public MusicItem yourMusicItem;
    private MusicItem spotifyItem;

    public MusicSection forYouSection;
    public MusicSection discoverSection;
    /**
     * The same section as discoverSection: the categories after the first one.
     */
    public MusicSection categoriesSection;
    public MusicSection popularSearchesSection;

    public MusicApi(Context context) {
        // The two fixed items use bundled drawables, so they keep a real iconResId and have no
        // thumbnail URL.
        yourMusicItem = new MusicItem("YOUR_MUSIC", context.getResources().getString(R.string.fg_feature_music_your_music), R.drawable.fg_icon_find_music_your_library);
        spotifyItem = new MusicItem("SPOTIFY", context.getResources().getString(R.string.fg_feature_music_spotify), R.drawable.fg_icon_find_music_spotify);

        forYouSection = new MusicSection("sectionForYou", context.getResources().getString(R.string.fg_feature_music_for_you));
        discoverSection = new MusicSection("sectionDiscover", context.getResources().getString(R.string.fg_feature_music_discover));
        categoriesSection = discoverSection;
        popularSearchesSection = new MusicSection("Popular Searches", context.getResources().getString(R.string.fg_feature_music_popular_searches));
    }

    public final Observable<List<MusicCategory>> loadCategories() {
        // Every loader here uses the same chain. Only the element class and the key string passed
        // to AbstractApi$$Lambda$7 differ ("categories", "tracks" or "queries").
        return musicService.getMusicCategories()
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$7.create(MusicCategory.class, "categories"));
    }

    public final Observable<List<MusicTrack>> loadCategoryTracks(String categoryId) {
        return musicService.getMusicTracksForCategory(categoryId)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$7.create(MusicTrack.class, "tracks"));
    }

    public final Observable<List<String>> loadTopSearches() {
        return musicService.getTopMusicSearches()
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$7.create(String.class, "queries"));
    }

    public final Observable<List<MusicTrack>> searchTracks(String query) {
        // The country code comes from the locale string that Android.getLocale() returns. It is
        // sent together with the search terms.
        String[] localeParts = Android.getLocale().split("[-_]");
        String countryCode = (localeParts.length > 1 ? new Locale(localeParts[0], localeParts[1]) : new Locale(localeParts[0])).getCountry();
        return musicService.getTracksForQuery(countryCode, query)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(AbstractApi$$Lambda$7.create(MusicTrack.class, "tracks"));
    }

    public final Observable<Void> sendSearchTrackingEvent(JsonNode event) {
        // The response body is dropped, so subscribers only ever receive a null Void value.
        return musicService.sendMusicSearchTrackingEvent(event)
                .subscribeOn(Schedulers.io())
                .compose(AbstractApi$$Lambda$10.lambdaFactory$())
                .map(response -> null);
    }

    /**
     * The tracks of the category; same as loadCategoryTracks.
     */
    public final Observable<List<MusicTrack>> getCategory(String categoryId) {
        return loadCategoryTracks(categoryId);
    }

    /**
     * Posts a music search tracking event; same as sendSearchTrackingEvent.
     */
    public final Observable<Void> postSearchTracking(JsonNode event) {
        return sendSearchTrackingEvent(event);
    }

    /**
     * Turns the categories into three sections, in order: the first category, "for you" (your
     * music) and "discover" (the other categories). The list must not be empty. Each call empties
     * the shared sections first, so loading again replaces their items.
     */
    public final List<MusicSection> loadCategory(List<MusicCategory> categories) {
        final List<MusicSection> sections = new ArrayList<>();
        final MusicCategory first = categories.get(0);
        sections.add(new MusicSection(first.getId(), first.getName()));
        sections.add(forYouSection);
        sections.add(discoverSection);
        forYouSection.clear();
        discoverSection.clear();
        forYouSection.addItem(yourMusicItem);
        for (int i = 1; i < categories.size(); i++) {
            final MusicCategory category = categories.get(i);
            discoverSection.addItem(new MusicItem(category.getId(), category.getName(), category.getThumbnailUrl()));
        }
        return sections;
    }

    /**
     * Loads the tracks of the first section into it, then emits the same sections. The list must
     * not be empty.
     */
    public final Observable<List<MusicSection>> getCategoryCount(List<MusicSection> sections) {
        final MusicSection first = sections.get(0);
        return loadCategoryTracks(first.sectionId).map(tracks -> {
            for (MusicTrack track : tracks) {
                first.addItem(new MusicItem(track));
            }
            return sections;
        });
    }
}
