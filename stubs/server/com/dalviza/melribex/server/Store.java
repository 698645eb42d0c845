/*
 * Part of the stand-in for the app's own server (see MelribexServer): the state that every area
 * shares, in memory (sessions, accounts and their relationships, posts and comments, the
 * notifications they cause, stored media objects), the JSON views of users, posts and comments as
 * a given viewer sees them, the one paging scheme, and the data file (catalog.json) that holds
 * what no call of the app makes (music, stickers, explore rows, app versions and parameters).
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    /** The plural path segment and JSON key under which the app's protocol names posts. */
    static final String P = "flipagrams";
    /** The bucket that upload credentials name; objects live under /s3/{bucket}/{key}. */
    static final String BUCKET = "melribex-uploads";

    private static final Pattern RICH_ITEM = Pattern.compile("#(\\w+)|@(\\w+)|(https?://\\S+)");

    final String baseUrl;
    final JsonNode catalog;
    /** Access token → user id; a device session maps to "". */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Posts by id, oldest first. */
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    /** Stored media objects by path below the host root ("s3/{bucket}/{key}"). */
    final Map<String, StoredObject> objects = new HashMap<>();
    /** Run when the server stops (e.g. a socket server an area started). */
    final List<Runnable> closers = new ArrayList<>();
    private long lastId = 1000;
    private long lastTime;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("catalog.json")) {
            this.catalog = Reply.MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("catalog.json", e);
        }
    }

    static final class User {
        final String id;
        String username;
        String name;
        String email;
        String password;
        String status = "PUBLIC";
        String bio;
        String phoneNumber;
        String websiteUrl;
        String gender;
        String avatarUrl;
        boolean emailConfirmed;
        Date dateCreated;
        /** Social tokens by kind: "fb", "gp", "ig", "tw", "twSecret", and "smartlock" passwords are plain passwords. */
        final Map<String, String> socialTokens = new HashMap<>();
        /** Ids of the users this one follows, of those that follow it, and of those that asked to. */
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();
        final Set<String> followRequests = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Post {
        final String id;
        final String ownerId;
        String caption = "";
        /** PUBLIC, HIDDEN or USER_DELETED. */
        String status = "PUBLIC";
        Date dateCreated;
        Date dateUpdated;
        String videoUrl;
        String coverUrl;
        int width;
        int height;
        long duration;
        /** The moments, music, filter and the rest as the upload sent them (may be null). */
        ObjectNode upload;
        final Set<String> likedBy = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        long plays;
        long shares;

        Post(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }

        /** The hashtags of the caption, lower case, without '#'. */
        List<String> hashtags() {
            return tokens(caption, 1);
        }

        /** The comment of that id on this post, or null. */
        Comment comment(String commentId) {
            for (Comment comment : comments) {
                if (comment.id.equals(commentId)) {
                    return comment;
                }
            }
            return null;
        }
    }

    static final class Comment {
        final String id;
        final String postId;
        final String userId;
        final String text;
        final Date dateCreated;
        final Set<String> likedBy = new LinkedHashSet<>();

        Comment(String id, String postId, String userId, String text, Date dateCreated) {
            this.id = id;
            this.postId = postId;
            this.userId = userId;
            this.text = text;
            this.dateCreated = dateCreated;
        }
    }

    /** Something that happened to a user: activityType as the app names it (e.g. UserFollowedActivity). */
    static final class Notification {
        final String id;
        final String activityType;
        final String recipientId;
        final String actorId;
        final String postId;
        final String commentId;
        final Date dateCreated;

        Notification(String id, String activityType, String recipientId, String actorId, String postId,
                     String commentId, Date dateCreated) {
            this.id = id;
            this.activityType = activityType;
            this.recipientId = recipientId;
            this.actorId = actorId;
            this.postId = postId;
            this.commentId = commentId;
            this.dateCreated = dateCreated;
        }
    }

    static final class StoredObject {
        final String contentType;
        final byte[] bytes;

        StoredObject(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A new numeric id, unique across everything this server makes. */
    String newId() {
        return Long.toString(++lastId);
    }

    /** Now, strictly later than any earlier now(), so that dates order what was made. */
    Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    /** The date as the app's Jackson reads it: yyyy-MM-dd HH:mm:ss.SSS in UTC. */
    static String date(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A new session for the user (null: a device session); answers its access token. */
    String newSession(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId == null ? "" : userId);
        return token;
    }

    User userForToken(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null || userId.isEmpty() ? null : users.get(userId);
    }

    /** The user of that id, or a 404 NOT_FOUND failure. */
    User user(String id) {
        User user = users.get(id);
        if (user == null) {
            throw Reply.fail(404, "NOT_FOUND", "No user " + id);
        }
        return user;
    }

    User userByUsername(String username) {
        for (User user : users.values()) {
            if (user.username != null && user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The post of that id that is not deleted, or a 404 NOT_FOUND failure. */
    Post post(String id) {
        Post post = posts.get(id);
        if (post == null || "USER_DELETED".equals(post.status)) {
            throw Reply.fail(404, "NOT_FOUND", "No post " + id);
        }
        return post;
    }

    /** Either of the two has blocked the other. */
    static boolean blockedBetween(User a, User b) {
        return a != null && b != null && (a.blocked.contains(b.id) || b.blocked.contains(a.id));
    }

    /** Whether the viewer (null: signed out) may see the owner's posts at all. */
    boolean canSeePostsOf(User owner, User viewer) {
        if (viewer != null && viewer.id.equals(owner.id)) {
            return true;
        }
        return !blockedBetween(owner, viewer)
                && (!"PRIVATE".equals(owner.status) || (viewer != null && viewer.following.contains(owner.id)));
    }

    /** A public post the viewer may see, or the viewer's own post that is not deleted. */
    boolean canSee(Post post, User viewer) {
        if ("USER_DELETED".equals(post.status)) {
            return false;
        }
        if (viewer != null && viewer.id.equals(post.ownerId)) {
            return true;
        }
        return "PUBLIC".equals(post.status) && canSeePostsOf(users.get(post.ownerId), viewer);
    }

    /** Posts newest first. */
    List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** The posts the viewer may see that pass the test, newest first. */
    List<Post> visible(User viewer, Predicate<Post> test) {
        List<Post> found = new ArrayList<>();
        for (Post post : newestFirst()) {
            if (canSee(post, viewer) && test.test(post)) {
                found.add(post);
            }
        }
        return found;
    }

    /** Records a notification for the recipient, unless the actor is the recipient. */
    void notify(String activityType, String recipientId, String actorId, String postId, String commentId) {
        if (recipientId == null || recipientId.equals(actorId)) {
            return;
        }
        notifications.add(new Notification(newId(), activityType, recipientId, actorId, postId, commentId, now()));
    }

    /** The URL at which a stored object (or one still to be uploaded) under this key is served. */
    String objectUrl(String key) {
        return baseUrl + "/s3/" + BUCKET + "/" + key;
    }

    /** The users named by @mentions in a text, each once. */
    List<User> mentioned(String text) {
        List<User> found = new ArrayList<>();
        for (String username : tokens(text, 2)) {
            User user = userByUsername(username);
            if (user != null && !found.contains(user)) {
                found.add(user);
            }
        }
        return found;
    }

    private static List<String> tokens(String text, int group) {
        List<String> found = new ArrayList<>();
        if (text == null) {
            return found;
        }
        Matcher matcher = RICH_ITEM.matcher(text);
        while (matcher.find()) {
            if (matcher.group(group) != null) {
                String token = matcher.group(group).toLowerCase(Locale.ROOT);
                if (!found.contains(token)) {
                    found.add(token);
                }
            }
        }
        return found;
    }

    /** {text, textItems: [{textType HASHTAG|MENTION|URL, text, token, offset, length}]}. */
    static ObjectNode richText(String text) {
        ObjectNode rich = Reply.object();
        rich.put("text", text == null ? "" : text);
        ArrayNode items = rich.putArray("textItems");
        if (text != null) {
            Matcher matcher = RICH_ITEM.matcher(text);
            while (matcher.find()) {
                ObjectNode item = items.addObject();
                item.put("textType", matcher.group(1) != null ? "HASHTAG" : matcher.group(2) != null ? "MENTION" : "URL");
                item.put("text", matcher.group());
                item.put("token", matcher.group(1) != null ? matcher.group(1)
                        : matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
                item.put("offset", matcher.start());
                item.put("length", matcher.end() - matcher.start());
            }
        }
        return rich;
    }

    /** An asset {url, width, height}. */
    static ObjectNode asset(String url, int width, int height) {
        ObjectNode asset = Reply.object();
        asset.put("url", url);
        asset.put("width", width);
        asset.put("height", height);
        return asset;
    }

    /** The user as the viewer (null: signed out) sees it; email fields only for the user itself. */
    ObjectNode user(User user, User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", user.id);
        json.put("username", user.username);
        json.put("name", user.name);
        json.put("status", user.status);
        String avatar = user.avatarUrl != null ? user.avatarUrl : baseUrl + "/media/avatar.png";
        json.put("avatarUrl", avatar);
        json.putArray("avatars").add(asset(avatar, 64, 64));
        json.put("bio", user.bio);
        json.put("websiteUrl", user.websiteUrl);
        json.put("gender", user.gender);
        json.put("profileUrl", baseUrl + "/u/" + user.username);
        json.put("verified", false);
        json.put("dateCreated", date(user.dateCreated));
        if (viewer != null && viewer.id.equals(user.id)) {
            json.put("email", user.email);
            json.put("emailConfirmed", user.emailConfirmed);
            json.put("phoneNumber", user.phoneNumber);
        }
        ObjectNode counts = json.putObject("counts");
        long shown = 0;
        long hidden = 0;
        long plays = 0;
        for (Post post : posts.values()) {
            if (post.ownerId.equals(user.id)) {
                shown += "PUBLIC".equals(post.status) ? 1 : 0;
                hidden += "HIDDEN".equals(post.status) ? 1 : 0;
                plays += "USER_DELETED".equals(post.status) ? 0 : post.plays;
            }
        }
        counts.put(P, shown);
        counts.put("hidden" + Character.toUpperCase(P.charAt(0)) + P.substring(1), hidden);
        counts.put("reflips", 0);
        counts.put("followers", user.followers.size());
        counts.put("followings", user.following.size());
        counts.put("plays", plays);
        ObjectNode relationship = json.putObject("relationshipStatus");
        relationship.put("outboundFollowStatus", viewer == null ? "NONE" : viewer.following.contains(user.id)
                ? "FOLLOWS" : user.followRequests.contains(viewer.id) ? "REQUESTED" : "NONE");
        relationship.put("inboundFollowStatus", viewer == null ? "NONE" : user.following.contains(viewer.id)
                ? "FOLLOWED_BY" : viewer.followRequests.contains(user.id) ? "REQUESTED_BY" : "NONE");
        relationship.put("outboundBlockStatus", viewer != null && viewer.blocked.contains(user.id) ? "BLOCKED_BY_YOU" : "NONE");
        relationship.put("inboundBlockStatus", viewer != null && user.blocked.contains(viewer.id) ? "BLOCKED_BY_THEM" : "NONE");
        return json;
    }

    /** The post as the viewer (null: signed out) sees it. */
    ObjectNode post(Post post, User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", post.id);
        json.put("status", post.status);
        json.set("caption", richText(post.caption));
        ObjectNode counts = json.putObject("counts");
        counts.put("comments", post.comments.size());
        counts.put("likes", post.likedBy.size());
        counts.put("plays", post.plays);
        counts.put("reflips", 0);
        counts.put("shares", post.shares);
        json.set("createdBy", user(users.get(post.ownerId), viewer));
        json.put("dateCreated", date(post.dateCreated));
        json.put("dateUpdated", date(post.dateUpdated));
        json.put("liked", viewer != null && post.likedBy.contains(viewer.id));
        json.put("reflipped", false);
        json.putArray("reflips");
        String cover = post.coverUrl != null ? post.coverUrl : baseUrl + "/media/cover.png";
        json.putArray("covers").add(asset(cover, post.width, post.height));
        json.set("originalCover", asset(cover, post.width, post.height));
        if (post.videoUrl != null) {
            json.putArray("videos").add(asset(post.videoUrl, post.width, post.height));
            json.set("originalVideo", asset(post.videoUrl, post.width, post.height));
        }
        ArrayNode moments = json.putArray("moments");
        if (post.upload != null && post.upload.path("moments").isArray()) {
            for (JsonNode moment : post.upload.path("moments")) {
                moments.addObject().put("duration", moment.path("duration").asLong());
            }
        }
        if (post.upload != null && post.upload.hasNonNull("music")) {
            JsonNode music = post.upload.get("music");
            ObjectNode out = json.putObject("music");
            out.put("trackId", music.path("sourceID").asText(null));
            out.put("trackTitle", music.path("trackTitle").asText(null));
            out.put("artistName", music.path("artistName").asText(null));
        }
        for (JsonNode sticker : catalog.path("people").path("stickers")) {
            if (post.upload != null && sticker.path("name").asText().equals(post.upload.path("prefabName").asText())) {
                json.set("sticker", sticker(sticker));
            }
        }
        json.put("url", baseUrl + "/p/" + post.id);
        json.put("shortUrl", baseUrl + "/p/" + post.id);
        ArrayNode tags = json.putArray("tags");
        for (String tag : post.hashtags()) {
            tags.addObject().put("text", tag);
        }
        json.putArray("challenges");
        return json;
    }

    /** The catalog's sticker as the app reads it, its URLs made this server's. */
    ObjectNode sticker(JsonNode sticker) {
        return ((ObjectNode) sticker.deepCopy()).put("assetUrl", url(sticker.path("assetUrl").asText()))
                .put("coverUrl", url(sticker.path("coverUrl").asText()));
    }

    /** A catalog URL: a path ("/media/cover.png") is served from this server. */
    String url(String path) {
        return path.startsWith("/") ? baseUrl + path : path;
    }

    /** The comment as the viewer sees it. */
    ObjectNode comment(Comment comment, User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", comment.id);
        json.set("comment", richText(comment.text));
        json.set("createdBy", user(users.get(comment.userId), viewer));
        json.put("dateCreated", date(comment.dateCreated));
        json.put("dateUpdated", date(comment.dateCreated));
        json.putObject("counts").put("likes", comment.likedBy.size());
        json.put("liked", viewer != null && comment.likedBy.contains(viewer.id));
        return json;
    }

    /**
     * One page of a list as the app pages it: up to ?limit= (else the default) items after the one
     * whose cursor ?afterCursor= names, under data.{key}, with data.cursor {first, last, hasMore};
     * last is null on the final page.
     */
    <T> ObjectNode page(Call call, String key, List<T> items, Function<T, String> cursorOf,
                        Function<T, JsonNode> render, int defaultLimit) {
        String after = call.query("afterCursor");
        int start = 0;
        if (after != null && !after.isEmpty()) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (after.equals(cursorOf.apply(items.get(i)))) {
                    start = i + 1;
                    break;
                }
            }
        }
        int limit = call.intParam("limit", defaultLimit);
        int end = Math.min(items.size(), start + limit);
        ObjectNode data = Reply.object();
        ArrayNode list = data.putArray(key);
        for (T item : items.subList(start, end)) {
            list.add(render.apply(item));
        }
        boolean hasMore = end < items.size();
        ObjectNode cursor = data.putObject("cursor");
        cursor.put("first", start < end ? cursorOf.apply(items.get(start)) : null);
        cursor.put("last", hasMore ? cursorOf.apply(items.get(end - 1)) : null);
        cursor.put("hasMore", hasMore);
        return data;
    }

    /** One page of posts under data.{P}, each as the viewer sees it. */
    ObjectNode postPage(Call call, List<Post> posts, User viewer) {
        return page(call, P, posts, post -> post.id, post -> post(post, viewer), 20);
    }

    void close() {
        for (Runnable closer : closers) {
            closer.run();
        }
    }
}
