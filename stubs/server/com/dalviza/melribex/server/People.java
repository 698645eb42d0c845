/*
 * Part of the stand-in for the app's own server (see MelribexServer): profiles, follows, blocks, reports, friends, suggested users, search, hashtags, music, stickers, explore.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class People {
    private final Store store;
    /** Ids of the users who reported each user. */
    private final Map<String, Set<String>> reports = new HashMap<>();
    /** The handles (emails and phone numbers) of each user's uploaded address book. */
    private final Map<String, List<String>> addressBooks = new HashMap<>();

    People(Store store) {
        this.store = store;
    }

    void routes(Router router) {
        router.on("GET", "/v2/users/{userId}", this::profile);
        router.on("GET", "/v2/users", call -> {
            Store.User user = call.query("username") == null ? null : store.userByUsername(call.query("username"));
            if (user == null) {
                throw Reply.fail(404, "NOT_FOUND", "No user " + call.query("username"));
            }
            return Reply.ok("user", store.user(user, call.viewer()));
        });
        router.on("PUT", "/v2/users/{userId}/report", call -> {
            Store.User user = call.user();
            reports.computeIfAbsent(call.pathUser().id, key -> new LinkedHashSet<>()).add(user.id);
            return Reply.ok();
        });
        String relationships = "/v2/users/self/relationships/";
        router.on("POST", relationships + "following", this::follow);
        router.on("DELETE", relationships + "following/{userId}", call -> {
            Store.User user = call.user();
            Store.User other = call.pathUser();
            unfollow(user, other);
            other.followRequests.remove(user.id);
            return Reply.ok("user", store.user(other, user));
        });
        router.on("DELETE", relationships + "followers/{userId}", call -> {
            Store.User user = call.user();
            Store.User other = call.pathUser();
            unfollow(other, user);
            return Reply.ok("user", store.user(other, user));
        });
        router.on("POST", relationships + "blocked", call -> {
            Store.User user = call.user();
            Store.User other = store.user(call.form("userId"));
            user.blocked.add(other.id);
            unfollow(user, other);
            unfollow(other, user);
            user.followRequests.remove(other.id);
            other.followRequests.remove(user.id);
            return Reply.ok("user", store.user(other, user));
        });
        router.on("DELETE", relationships + "blocked/{userId}", call -> {
            Store.User user = call.user();
            Store.User other = call.pathUser();
            user.blocked.remove(other.id);
            return Reply.ok("user", store.user(other, user));
        });
        router.on("GET", relationships + "follow-requests", call -> {
            Store.User user = call.user();
            return users(call, newestFirst(user.followRequests), user, 20);
        });
        router.on("GET", relationships + "follow-requests/count",
                call -> Reply.ok("count", Reply.MAPPER.valueToTree(call.user().followRequests.size())));
        router.on("PUT", relationships + "follow-requests/{userId}", call -> {
            Store.User user = call.user();
            Store.User other = call.pathUser();
            if (user.followRequests.remove(other.id)) {
                startFollowing(other, user);
            }
            return Reply.ok("user", store.user(other, user));
        });
        router.on("DELETE", relationships + "follow-requests/{userId}", call -> {
            Store.User user = call.user();
            Store.User other = call.pathUser();
            user.followRequests.remove(other.id);
            return Reply.ok("user", store.user(other, user));
        });
        router.on("GET", "/v2/users/{userId}/relationships/followers",
                call -> users(call, newestFirst(call.pathUser().followers), call.viewer(), 20));
        router.on("GET", "/v2/users/{userId}/relationships/following",
                call -> users(call, newestFirst(call.pathUser().following), call.viewer(), 20));
        router.on("GET", relationships + "blended/search", this::blendedSearch);
        router.on("GET", "/v2/users/suggested", this::suggested);
        router.on("GET", "/v2/users/self/friends/find", this::findFriends);
        router.on("POST", "/v2/users/self/contacts/address-book", call -> {
            List<String> handles = new ArrayList<>();
            for (JsonNode contact : call.json().path("addressBook").path("contacts")) {
                for (JsonNode handle : contact.path("handles")) {
                    handles.add(handle.path("address").asText(""));
                }
            }
            addressBooks.put(call.user().id, handles);
            return Reply.ok();
        });
        router.on("GET", "/v2/users/autocomplete", this::autocomplete);
        router.on("GET", "/v2/tags/search", this::searchTags);
        router.on("GET", "/v2/explore", this::explore);
        router.on("GET", "/v2/tags/trending", call -> {
            ArrayNode result = Reply.array();
            for (Map.Entry<String, Integer> tag : tagCounts(call.viewer(), "")) {
                if (result.size() < call.intParam("limit", 25)) {
                    result.addObject().put("tag", tag.getKey()).put("count", tag.getValue());
                }
            }
            return Reply.ok("result", result);
        });
        router.on("GET", "/v2/tags/{tag}", call -> {
            ObjectNode tag = Reply.object().put("id", tag(call));
            JsonNode challenge = challenge(tag(call));
            if (challenge != null && challenge.hasNonNull("description")) {
                tag.putObject("description").put("text", challenge.get("description").asText());
            }
            return Reply.ok("tag", tag);
        });
        router.on("GET", "/v2/tags/{tag}/popular",
                call -> Reply.ok(store.postPage(call, mostLiked(tagged(call.viewer(), tag(call))), call.viewer())));
        router.on("GET", "/v2/tags/{tag}/search",
                call -> Reply.ok(store.postPage(call, tagged(call.viewer(), tag(call)), call.viewer())));
        new PeopleMusic(store).routes(router);
    }

    /** C1: a user as the viewer sees it; "self" is the signed-in user (403 without one, so the app logs out). */
    private Reply profile(Call call) {
        return Reply.ok("user", store.user(call.pathUser(), call.viewer()));
    }

    /**
     * D1: follows form userId (answered with data.user) or each repeated userIds of the legacy
     * follow-all (data.users). A private account gets a request instead; a public follow notifies
     * the followed user.
     */
    private Reply follow(Call call) {
        Store.User user = call.user();
        List<String> ids = call.forms("userIds").isEmpty() ? Collections.singletonList(call.form("userId")) : call.forms("userIds");
        ArrayNode followed = Reply.array();
        for (String id : ids) {
            Store.User other = store.user(id);
            if (Store.blockedBetween(user, other)) {
                throw Reply.fail(403, "BLOCKED", "You can't follow " + other.username);
            }
            if ("PRIVATE".equals(other.status) && !user.following.contains(other.id)) {
                other.followRequests.add(user.id);
            } else {
                startFollowing(user, other);
            }
            followed.add(store.user(other, user));
        }
        return call.forms("userIds").isEmpty() ? Reply.ok("user", followed.get(0)) : Reply.ok("users", followed);
    }

    /** D12: users whose username or name holds the query, among those the flags allow (all, followings, followers). */
    private Reply blendedSearch(Call call) {
        Store.User user = call.user();
        String query = lower(call.query("query"));
        boolean all = "true".equals(call.query("all"));
        ArrayNode found = Reply.array();
        for (Store.User other : store.users.values()) {
            boolean allowed = all || "true".equals(call.query("followings")) && user.following.contains(other.id)
                    || "true".equals(call.query("followers")) && user.followers.contains(other.id);
            if (allowed && other != user && !Store.blockedBetween(user, other)
                    && (lower(other.username).contains(query) || lower(other.name).contains(query))
                    && found.size() < call.intParam("limit", 50)) {
                found.add(store.user(other, user));
            }
        }
        return Reply.ok("users", found);
    }

    /**
     * D13: the accounts the viewer doesn't follow or block, the most followed first; the account
     * the viewer meant to follow before signing in (?userId=) leads.
     */
    private Reply suggested(Call call) {
        Store.User user = call.viewer();
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            if (user == null || other != user && !user.following.contains(other.id) && !Store.blockedBetween(user, other)) {
                found.add(other);
            }
        }
        String pending = call.query("userId");
        found.sort(Comparator.comparing((Store.User other) -> !other.id.equals(pending))
                .thenComparing(other -> -other.followers.size()));
        ArrayNode users = Reply.array();
        for (Store.User other : found.subList(0, Math.min(found.size(), 20))) {
            users.add(store.user(other, user));
        }
        return Reply.ok("users", users);
    }

    /**
     * D14: the viewer's friends here: with ?fbAccessToken=, the other accounts that linked
     * Facebook; and the accounts whose email or phone number is in the viewer's address book (D15).
     */
    private Reply findFriends(Call call) {
        Store.User user = call.user();
        List<String> handles = addressBooks.getOrDefault(user.id, Collections.emptyList());
        ArrayNode users = Reply.array();
        for (Store.User other : store.users.values()) {
            boolean friend = call.query("fbAccessToken") != null && other.socialTokens.containsKey("fb");
            for (String handle : handles) {
                friend |= handle.equalsIgnoreCase(other.email) || samePhone(handle, other.phoneNumber);
            }
            if (friend && other != user && !Store.blockedBetween(user, other)) {
                users.add(store.user(other, user));
            }
        }
        return Reply.ok("users", users);
    }

    /** H1: the users whose username or name holds the term, those whose username starts with it first. */
    private Reply autocomplete(Call call) {
        Store.User viewer = call.viewer();
        String term = lower(call.query("term"));
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            if ((lower(other.username).contains(term) || lower(other.name).contains(term)) && !Store.blockedBetween(viewer, other)) {
                found.add(other);
            }
        }
        found.sort(Comparator.comparing(other -> !lower(other.username).startsWith(term)));
        ArrayNode users = Reply.array();
        for (Store.User other : found.subList(0, Math.min(found.size(), call.intParam("limit", 20)))) {
            users.add(store.user(other, viewer));
        }
        return Reply.ok("users", users);
    }

    /** H2: the hashtags that start with ?tag=, with the number of visible posts of each, as one object, most used first. */
    private Reply searchTags(Call call) {
        ObjectNode result = Reply.object();
        for (Map.Entry<String, Integer> tag : tagCounts(call.viewer(), lower(call.query("tag")).replace("#", ""))) {
            if (result.size() < call.intParam("limit", 20)) {
                result.put(tag.getKey(), tag.getValue());
            }
        }
        return Reply.ok("result", result);
    }

    /**
     * I1: the rows of the catalog: banners as they are, and each challenge (a hashtag) with its
     * most liked visible posts as entities and their number as extra.count.
     */
    private Reply explore(Call call) {
        ArrayNode rows = Reply.array();
        for (JsonNode row : store.catalog.path("people").path("explore")) {
            ObjectNode out = rows.addObject();
            out.put("id", row.path("id").asText()).put("type", row.path("type").asText()).put("title", row.path("title").asText());
            ArrayNode entities = out.putArray("entities");
            if ("CHALLENGE".equals(row.path("type").asText())) {
                List<Store.Post> posts = mostLiked(tagged(call.viewer(), row.path("title").asText()));
                for (Store.Post post : posts.subList(0, Math.min(posts.size(), 10))) {
                    entities.addObject().put("id", post.id).put("type", "MELRIBEX").put("title", post.caption)
                            .set("imageAssets", store.post(post, call.viewer()).get("covers"));
                }
                out.putObject("extra").put("count", posts.size());
            }
            for (JsonNode entity : row.path("entities")) {
                ObjectNode copy = entity.deepCopy();
                for (JsonNode asset : copy.path("imageAssets")) {
                    ((ObjectNode) asset).put("url", store.url(asset.path("url").asText()));
                }
                entities.add(copy);
            }
        }
        return Reply.ok("rows", rows);
    }

    /** The follow starts (if new) and notifies the followed user. */
    private void startFollowing(Store.User follower, Store.User followed) {
        if (follower.following.add(followed.id)) {
            followed.followers.add(follower.id);
            store.notify("UserFollowedActivity", followed.id, follower.id, null, null);
        }
    }

    private static void unfollow(Store.User follower, Store.User followed) {
        follower.following.remove(followed.id);
        followed.followers.remove(follower.id);
    }

    /** One page of users under data.users, each as the viewer sees it. */
    private Reply users(Call call, List<String> ids, Store.User viewer, int limit) {
        return Reply.ok(store.page(call, "users", ids, id -> id, id -> store.user(store.users.get(id), viewer), limit));
    }

    /** The same posts, the most liked first (newest first among equals). */
    static List<Store.Post> mostLiked(List<Store.Post> posts) {
        posts.sort(Comparator.comparing(post -> -post.likedBy.size()));
        return posts;
    }

    /** The visible posts whose caption has the hashtag, newest first. */
    private List<Store.Post> tagged(Store.User viewer, String tag) {
        return store.visible(viewer, post -> post.hashtags().contains(lower(tag)));
    }

    /** The hashtags of the visible posts that start with the prefix and their numbers of posts, most used first. */
    private List<Map.Entry<String, Integer>> tagCounts(Store.User viewer, String prefix) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Post post : store.visible(viewer, post -> true)) {
            for (String tag : post.hashtags()) {
                if (tag.startsWith(prefix)) {
                    counts.merge(tag, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort(Comparator.comparing(tag -> -tag.getValue()));
        return sorted;
    }

    /** The path's {tag}, lower case, without '#'. */
    private static String tag(Call call) {
        return lower(call.var("tag")).replace("#", "");
    }

    /** The catalog's challenge row of the hashtag, or null. */
    private JsonNode challenge(String tag) {
        for (JsonNode row : store.catalog.path("people").path("explore")) {
            if ("CHALLENGE".equals(row.path("type").asText()) && tag.equalsIgnoreCase(row.path("title").asText())) {
                return row;
            }
        }
        return null;
    }

    private static List<String> newestFirst(Set<String> ids) {
        List<String> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    /** The same number, one perhaps with a country code before it (the app sends digits only). */
    private static boolean samePhone(String handle, String phone) {
        String a = handle.replaceAll("\\D", "");
        String b = phone == null ? "" : phone.replaceAll("\\D", "");
        return Math.min(a.length(), b.length()) >= 7 && (a.endsWith(b) || b.endsWith(a));
    }
}
