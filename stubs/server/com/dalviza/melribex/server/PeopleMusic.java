/*
 * Part of the stand-in for the app's own server (see MelribexServer), with People: music (the
 * catalog's categories, tracks and artists, and the posts made with them) and stickers (the
 * catalog's list, and the posts made from a sticker's create link).
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the music and sticker endpoints from the catalog JSON held by Store, turning its asset
 * paths into URLs with store.url. The constructor puts a generated one-second tone into
 * store.objects under the key that each track's previewUrl names, so the preview links given by
 * musicTrack and tracks find an object. Popularity is counted from the posts the viewer may see:
 * madeWith matches a post's upload music.sourceID against track ids, and the trending artists, an
 * artist's tracks and an artist's likes are sorted or summed from those matches. Search popularity
 * lives only in pickedSearches, held in memory: the musicsearch tracking call adds to it when a
 * track was picked, and searchtop reads back up to ten of the most-picked terms, with ties keeping
 * first-seen order. The track and sticker deep links are built with encode, so their spaces appear
 * as %20.
 */
final class PeopleMusic {
    private final Store store;
    private final JsonNode music;
    /** How often each search term led to a picked track (J5), for the top searches (J4). */
    private final Map<String, Integer> pickedSearches = new LinkedHashMap<>();

    PeopleMusic(Store store) {
        this.store = store;
        this.music = store.catalog.path("people").path("music");
        for (JsonNode track : music.path("tracks")) {
            store.objects.put("s3/" + Store.BUCKET + "/music-" + track.path("trackId").asText() + ".m4a",
                    new Store.StoredObject("audio/wav", sound()));
        }
    }

    /** Each catalog track's audio: one second of a quiet tone, 16-bit stereo PCM WAV at 44.1 kHz, as music is. */
    private static byte[] sound() {
        int rate = 44100;
        ByteBuffer wav = ByteBuffer.allocate(44 + 4 * rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 4 * rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(4 * rate).putShort((short) 4)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(4 * rate);
        for (int i = 0; i < rate; i++) {
            short level = (short) (2000 * Math.sin(2 * Math.PI * 440 * i / (double) rate));
            wav.putShort(level).putShort(level);
        }
        return wav.array();
    }

    void routes(Router router) {
        router.on("GET", "/v2/music/categories", call -> {
            ArrayNode categories = Reply.array();
            for (JsonNode category : music.path("categories")) {
                categories.add(((ObjectNode) category.deepCopy()).put("thumbnailUrl", store.url(category.path("thumbnailUrl").asText())));
            }
            return Reply.ok("categories", categories);
        });
        router.on("GET", "/v2/music/categories/{categoryId}/tracks", call -> {
            ArrayNode tracks = Reply.array();
            for (JsonNode track : music.path("tracks")) {
                for (JsonNode category : track.path("categories")) {
                    if (category.asText().equals(call.var("categoryId"))) {
                        tracks.add(musicTrack(track));
                    }
                }
            }
            return Reply.ok("tracks", tracks);
        });
        router.on("GET", "/v2/music/tracks/search", call -> {
            String terms = People.lower(call.query("terms"));
            ArrayNode tracks = Reply.array();
            for (JsonNode track : music.path("tracks")) {
                String text = People.lower(track.path("trackName").asText() + " " + track.path("artistName").asText()
                        + " " + track.path("albumName").asText());
                if (!terms.trim().isEmpty() && text.contains(terms.trim())) {
                    tracks.add(musicTrack(track));
                }
            }
            return Reply.ok("tracks", tracks);
        });
        router.on("GET", "/v2/music/tracks/searchtop", call -> {
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(pickedSearches.entrySet());
            sorted.sort(Comparator.comparing(term -> -term.getValue()));
            ArrayNode queries = Reply.array();
            for (Map.Entry<String, Integer> term : sorted.subList(0, Math.min(sorted.size(), 10))) {
                queries.add(term.getKey());
            }
            return Reply.ok("queries", queries);
        });
        router.on("POST", "/v2/events/tracking/musicsearch", call -> {
            String terms = People.lower(call.jsonText("terms")).trim();
            if (!terms.isEmpty() && call.json().path("selected").hasNonNull("trackId")) {
                pickedSearches.merge(terms, 1, Integer::sum);
            }
            return Reply.ok();
        });
        router.on("GET", "/v2/music/feed/{trackId}/" + Store.P + "/recent", call -> {
            String trackId = call.var("trackId");
            ObjectNode page = store.postPage(call, madeWith(call.viewer(), Collections.singletonList(trackId)), call.viewer());
            JsonNode track = find(music.path("tracks"), "trackId", trackId);
            if (track != null) {
                page.put("deepLink", "melribex://create/prefab/music?audioUrl=" + encode(previewUrl(trackId))
                        + "&audioTitle=" + encode(track.path("trackName").asText()) + "&audioArtist="
                        + encode(track.path("artistName").asText()) + "&audioAlbum=" + encode(track.path("albumName").asText())
                        + "&audioId=" + encode(trackId));
            }
            return Reply.ok(page);
        });
        router.on("GET", "/v2/music/artists/trending", call -> {
            List<JsonNode> artists = new ArrayList<>();
            music.path("artists").forEach(artists::add);
            artists.sort(Comparator.comparing(artist -> -madeWith(call.viewer(), trackIds(artist)).size()));
            return Reply.ok(store.page(call, "artists", artists, artist -> artist.path("id").asText(),
                    artist -> artist(artist, call.viewer()), 20));
        });
        router.on("GET", "/v2/music/artists/{artistId}", call -> {
            JsonNode artist = artist(call);
            ObjectNode data = Reply.object();
            data.set("artist", artist(artist, call.viewer()));
            data.set("tracks", tracks(artist, call.viewer(), 100));
            return Reply.ok(data);
        });
        router.on("GET", "/v2/music/artists/{artistId}/" + Store.P + "/popular", call -> Reply.ok(store.postPage(call,
                People.mostLiked(madeWith(call.viewer(), trackIds(artist(call)))), call.viewer())));
        router.on("GET", "/v2/music/artists/{artistId}/" + Store.P + "/trending", call -> {
            List<Store.Post> posts = madeWith(call.viewer(), trackIds(artist(call)));
            posts.sort(Comparator.comparing(post -> -post.plays));
            return Reply.ok(store.postPage(call, posts, call.viewer()));
        });
        router.on("GET", "/v2/music/artists/{artistId}/tracks/trending",
                call -> Reply.ok("tracks", tracks(artist(call), call.viewer(), call.intParam("limit", 100))));
        router.on("GET", "/v2/stickers", call -> {
            List<JsonNode> sorted = new ArrayList<>();
            store.catalog.path("people").path("stickers").forEach(sorted::add);
            sorted.sort(Comparator.comparing(sticker -> sticker.path("position").asInt()));
            ArrayNode stickers = Reply.array();
            for (JsonNode sticker : sorted) {
                stickers.add(store.sticker(sticker));
            }
            return Reply.ok("stickers", stickers);
        });
        router.on("GET", "/v2/stickers/{name}/" + Store.P + "/top", call -> {
            String name = call.var("name");
            ObjectNode page = store.postPage(call, People.mostLiked(store.visible(call.viewer(),
                    post -> post.upload != null && name.equals(post.upload.path("prefabName").asText()))), call.viewer());
            JsonNode sticker = find(store.catalog.path("people").path("stickers"), "name", name);
            if (sticker != null) {
                page.put("prefabUrl", "melribex://create/prefab/" + encode(name) + "?stickerName=" + encode(name)
                        + "&stickerUrl=" + encode(store.url(sticker.path("assetUrl").asText())));
            }
            return Reply.ok(page);
        });
    }

    /** The catalog track as the music picker reads it; its audio is the stored object previewUrl names (made at start). */
    private ObjectNode musicTrack(JsonNode track) {
        ObjectNode json = Reply.object();
        for (String field : new String[] {"trackId", "trackName", "artistId", "artistName", "albumName"}) {
            json.put(field, track.path(field).asText());
        }
        json.put("thumbnailUrl", store.url(track.path("thumbnailUrl").asText()));
        json.put("trackPreviewUrl", previewUrl(track.path("trackId").asText()));
        json.put("trackPreviewLength", track.path("trackLength").asLong());
        json.put("trackLength", track.path("trackLength").asLong());
        return json;
    }

    /** J7, J10: the artist's tracks as the artist screens read them, the most used in posts first. */
    private ArrayNode tracks(JsonNode artist, Store.User viewer, int limit) {
        List<JsonNode> found = artistTracks(artist);
        found.sort(Comparator.comparing(track -> -madeWith(viewer, Collections.singletonList(track.path("trackId").asText())).size()));
        ArrayNode tracks = Reply.array();
        for (JsonNode track : found.subList(0, Math.min(found.size(), limit))) {
            tracks.addObject().put("id", track.path("trackId").asText()).put("title", track.path("trackName").asText())
                    .put("albumName", track.path("albumName").asText()).put("artistId", track.path("artistId").asText())
                    .put("artistName", track.path("artistName").asText())
                    .put("thumbnailUrl", store.url(track.path("thumbnailUrl").asText()))
                    .put("previewUrl", previewUrl(track.path("trackId").asText())).put("syncEnabled", true)
                    .put("sourceName", track.path("sourceName").asText());
        }
        return tracks;
    }

    /** The catalog artist with the likes of the posts made with its tracks. */
    private ObjectNode artist(JsonNode artist, Store.User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", artist.path("id").asText());
        json.put("artistName", artist.path("artistName").asText());
        String avatar = store.url(artist.path("avatarUrl").asText());
        json.putArray("avatars").add(Store.asset(avatar, 256, 256));
        json.put("originalAvatarUrl", avatar);
        int likes = 0;
        for (Store.Post post : madeWith(viewer, trackIds(artist))) {
            likes += post.likedBy.size();
        }
        json.putObject("counts").put("likes", likes);
        return json;
    }

    /** The catalog artist of the path's {artistId}, or a 404 (the app says "not available"). */
    private JsonNode artist(Call call) {
        JsonNode artist = find(music.path("artists"), "id", call.var("artistId"));
        if (artist == null) {
            throw Reply.fail(404, "NOT_FOUND", "No artist " + call.var("artistId"));
        }
        return artist;
    }

    /** The visible posts whose music is one of the tracks (the upload's music.sourceID), newest first. */
    private List<Store.Post> madeWith(Store.User viewer, List<String> trackIds) {
        return store.visible(viewer, post -> post.upload != null && trackIds.contains(post.upload.path("music").path("sourceID").asText()));
    }

    /** The catalog artist's tracks. */
    private List<JsonNode> artistTracks(JsonNode artist) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode track : music.path("tracks")) {
            if (track.path("artistId").asText().equals(artist.path("id").asText())) {
                found.add(track);
            }
        }
        return found;
    }

    /** The ids of the catalog artist's tracks. */
    private List<String> trackIds(JsonNode artist) {
        List<String> ids = new ArrayList<>();
        for (JsonNode track : artistTracks(artist)) {
            ids.add(track.path("trackId").asText());
        }
        return ids;
    }

    private String previewUrl(String trackId) {
        return store.objectUrl("music-" + trackId + ".m4a");
    }

    private static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode item : list) {
            if (item.path(field).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** A query value of a link the app parses with Uri (spaces as %20). */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
