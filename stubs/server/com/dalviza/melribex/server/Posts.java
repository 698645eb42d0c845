/*
 * Part of the stand-in for the app's own server (see MelribexServer): posts made by the creation
 * flow, upload credentials and media objects, feeds, post detail, likes, comments, hidden posts.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

final class Posts {
    private static final String POSTS = "/v2/" + Store.P;

    private final Store store;
    /** The default avatar and cover that Store's views point at, by name under /media/. */
    private final Map<String, byte[]> media = new HashMap<>();
    /** Ids of the users that down-voted a post, by post id; those posts leave their recommended feed. */
    private final Map<String, Set<String>> downvotes = new HashMap<>();
    /** Ids of the users that reported a post or a comment, by its id. */
    private final Map<String, Set<String>> reports = new HashMap<>();

    Posts(Store store) {
        this.store = store;
        media.put("avatar.png", png(new Color(0x9E9E9E)));
        media.put("cover.png", png(new Color(0x3F51B5)));
    }

    void routes(Router router) {
        router.on("GET", "/v2/vfs/upload-credentials", this::credentials);
        router.on("PUT", "/s3/{bucket}/{key}", this::putObject);
        router.on("GET", "/s3/{bucket}/{key}", this::getObject);
        router.on("HEAD", "/s3/{bucket}/{key}", this::getObject);
        for (Map.Entry<String, byte[]> image : media.entrySet()) {
            router.on("GET", "/media/" + image.getKey(), call -> ranged(call, "image/png", image.getValue()));
            router.on("HEAD", "/media/" + image.getKey(), call -> ranged(call, "image/png", image.getValue()));
        }
        router.on("POST", POSTS, call -> save(call, null));
        router.on("PUT", POSTS + "/{id}", call -> save(call, owned(call)));
        router.on("GET", POSTS + "/recommended", this::recommended);
        router.on("GET", "/v2/users/self/feed", this::following);
        router.on("GET", "/v2/promotions/random", this::promotion);
        router.on("GET", POSTS + "/{id}", call -> Reply.ok("melribex", store.post(visible(call), call.viewer())));
        router.on("POST", POSTS + "/{id}/plays", this::play);
        router.on("POST", POSTS + "/{id}/ping", this::ping);
        router.on("POST", POSTS + "/{id}/likes", call -> like(call, true));
        router.on("DELETE", POSTS + "/{id}/likes", call -> like(call, false));
        router.on("PUT", POSTS + "/{id}/downvote", call -> mark(downvotes, visible(call).id, call));
        router.on("PUT", POSTS + "/{id}/report", call -> mark(reports, visible(call).id, call));
        router.on("PUT", POSTS + "/{id}/privacy", this::privacy);
        router.on("PUT", POSTS + "/{id}/caption", this::caption);
        router.on("DELETE", POSTS + "/{id}", this::delete);
        router.on("POST", POSTS + "/{id}/shares", this::share);
        router.on("GET", POSTS + "/{id}/comments", this::comments);
        router.on("GET", POSTS + "/{id}/comments/{commentId}",
                call -> Reply.ok("comment", store.comment(comment(call, visible(call)), call.viewer())));
        router.on("POST", POSTS + "/{id}/comments", this::addComment);
        router.on("DELETE", POSTS + "/{id}/comments/{commentId}", this::deleteComment);
        router.on("PUT", POSTS + "/{id}/comments/{commentId}/report",
                call -> mark(reports, comment(call, visible(call)).id, call));
        router.on("POST", POSTS + "/{id}/comments/{commentId}/likes", call -> likeComment(call, true));
        router.on("DELETE", POSTS + "/{id}/comments/{commentId}/likes", call -> likeComment(call, false));
        router.on("GET", "/v2/users/{userId}/" + Store.P, this::profileFeed);
        router.on("GET", POSTS + "/users/{userId}", this::profileFeed);
        router.on("GET", "/v2/users/{userId}/reflips", this::reflips);
    }

    /** N1: a new upload id in the bucket, the URL its object is PUT to, and session credentials. */
    private Reply credentials(Call call) {
        String uploadId = UUID.randomUUID().toString();
        ObjectNode data = Reply.object();
        data.put("bucketName", Store.BUCKET);
        data.put("uploadId", uploadId);
        data.put("uploadUrl", store.objectUrl(uploadId));
        ObjectNode credentials = data.putObject("uploadCredentials");
        credentials.put("accessKey", "ASIA" + Long.toHexString(ThreadLocalRandom.current().nextLong()).toUpperCase());
        credentials.put("secretAccessKey", UUID.randomUUID().toString());
        credentials.put("sessionToken", UUID.randomUUID().toString());
        return Reply.ok(data);
    }

    /** Keeps an uploaded object (the SDK's upload and the legacy S3-style PUT) with its content type. */
    private Reply putObject(Call call) {
        String type = call.header("Content-Type");
        store.objects.put(objectPath(call), new Store.StoredObject(type != null ? type : "application/octet-stream", call.body));
        return Reply.bytes(200, "text/plain", new byte[0]);
    }

    /** Serves a stored object. */
    private Reply getObject(Call call) {
        Store.StoredObject object = store.objects.get(objectPath(call));
        if (object == null) {
            return Reply.bytes(404, "text/plain", new byte[0]);
        }
        return ranged(call, object.contentType, object.bytes);
    }

    /** The bytes, or the part of them that a Range header asks for; a HEAD answer states their length. */
    private static Reply ranged(Call call, String contentType, byte[] bytes) {
        String range = call.header("Range");
        Reply reply;
        if (range == null || !range.startsWith("bytes=")) {
            reply = Reply.bytes(200, contentType, bytes);
        } else {
            String[] ends = range.substring("bytes=".length()).split("-", 2);
            int from = Integer.parseInt(ends[0].trim());
            int to = ends[1].trim().isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(ends[1].trim()));
            if (from > to) {
                return Reply.bytes(416, contentType, new byte[0]).header("Content-Range", "bytes */" + bytes.length);
            }
            reply = Reply.bytes(206, contentType, Arrays.copyOfRange(bytes, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        return "HEAD".equals(call.method) ? reply.header("Content-Length", Integer.toString(reply.body.length)) : reply;
    }

    private static String objectPath(Call call) {
        return "s3/" + call.var("bucket") + "/" + call.var("key");
    }

    /**
     * N2 and N3: makes a post (post null) or changes the caller's post from the creation flow's
     * body (either flow's); the video must have been uploaded first, and a coverUploadId, when
     * sent, gives the cover. Answers data.fieldErrors when the video is missing.
     */
    private Reply save(Call call, Store.Post post) {
        Store.User user = call.user();
        ObjectNode body = (ObjectNode) call.json();
        String videoUploadId = call.jsonText("videoUploadId");
        if (videoUploadId == null || !store.objects.containsKey("s3/" + Store.BUCKET + "/" + videoUploadId)) {
            ObjectNode data = Reply.object();
            data.putObject("fieldErrors").putArray("videoUploadId").add("The video was not uploaded");
            return Reply.error(400, "INVALID_PARAMETERS", "The video was not uploaded", data);
        }
        String oldCaption = null;
        List<String> oldTags = new ArrayList<>();
        if (post == null) {
            post = new Store.Post(store.newId(), user.id);
            post.dateCreated = store.now();
            store.posts.put(post.id, post);
        } else {
            oldCaption = post.caption;
            oldTags = taggedIds(post.upload);
        }
        post.dateUpdated = store.now();
        post.videoUrl = store.objectUrl(videoUploadId);
        String coverUploadId = call.jsonText("coverUploadId");
        if (coverUploadId != null) {
            post.coverUrl = store.objectUrl(coverUploadId);
        }
        post.status = "HIDDEN".equals(call.jsonText("status")) ? "HIDDEN" : "PUBLIC";
        post.width = body.path("originalVideoWidth").asInt();
        post.height = body.path("originalVideoHeight").asInt();
        post.duration = body.path("duration").asLong();
        post.upload = body;
        setCaption(post, call.jsonText("caption"), oldCaption);
        for (String userId : taggedIds(body)) {
            if (!oldTags.contains(userId) && store.users.containsKey(userId)) {
                store.notify("MelribexUserTaggedActivity", userId, post.ownerId, post.id, null);
            }
        }
        return Reply.ok("melribex", store.post(post, user));
    }

    /** The ids of the users tagged in a creation body (tags of type USER). */
    private static List<String> taggedIds(JsonNode body) {
        List<String> ids = new ArrayList<>();
        if (body != null) {
            for (JsonNode tag : body.path("tags")) {
                if ("USER".equals(tag.path("type").asText()) && tag.hasNonNull("userId")) {
                    ids.add(tag.get("userId").asText());
                }
            }
        }
        return ids;
    }

    /** Sets the caption and tells each user it newly @mentions. */
    private void setCaption(Store.Post post, String caption, String oldCaption) {
        post.caption = caption == null ? "" : caption;
        List<Store.User> before = store.mentioned(oldCaption);
        for (Store.User mentioned : store.mentioned(post.caption)) {
            if (!before.contains(mentioned)) {
                store.notify("MelribexMentionedActivity", mentioned.id, post.ownerId, post.id, null);
            }
        }
    }

    /** E1: the public posts the viewer may see, newest first, less those the viewer down-voted. */
    private Reply recommended(Call call) {
        Store.User viewer = call.viewer();
        return Reply.ok(store.postPage(call, store.visible(viewer, post -> "PUBLIC".equals(post.status)
                && (viewer == null || !downvotes.getOrDefault(post.id, Collections.emptySet()).contains(viewer.id))), viewer));
    }

    /** E2: the viewer's own public posts and those of the users the viewer follows, newest first. */
    private Reply following(Call call) {
        Store.User viewer = call.user();
        return Reply.ok(store.postPage(call, store.visible(viewer, post -> "PUBLIC".equals(post.status)
                && (post.ownerId.equals(viewer.id) || viewer.following.contains(post.ownerId))), viewer));
    }

    /** E3: one of the catalog's promotions, its asset paths made URLs of this server. */
    private Reply promotion(Call call) {
        JsonNode promotions = store.catalog.path("posts").path("promotions");
        JsonNode picked = promotions.get(ThreadLocalRandom.current().nextInt(promotions.size()));
        ObjectNode promotion = Reply.object();
        promotion.put("id", picked.path("id").asText());
        promotion.put("deepLink", picked.path("deepLink").asText());
        ArrayNode assets = promotion.putArray("assets");
        for (JsonNode asset : picked.path("assets")) {
            assets.add(Store.asset(store.baseUrl + asset.path("path").asText(), asset.path("width").asInt(),
                    asset.path("height").asInt()));
        }
        return Reply.ok("promotion", promotion);
    }

    /** F2: counts a play. */
    private Reply play(Call call) {
        Store.Post post = visible(call);
        post.plays++;
        return Reply.ok("melribex_counts", store.post(post, call.viewer()).get("counts"));
    }

    /** F3: the post must exist; the played duration is not kept. */
    private Reply ping(Call call) {
        visible(call);
        return Reply.ok();
    }

    /** F4, F5: likes or unlikes; a new like tells the owner. */
    private Reply like(Call call, boolean like) {
        Store.User user = call.user();
        Store.Post post = visible(call);
        if (like && post.likedBy.add(user.id)) {
            store.notify("MelribexLikedActivity", post.ownerId, user.id, post.id, null);
        } else if (!like) {
            post.likedBy.remove(user.id);
        }
        return Reply.ok("melribex", store.post(post, user));
    }

    /** F10, F11, G5: records that the signed-in user down-voted or reported the post or comment. */
    private Reply mark(Map<String, Set<String>> marks, String id, Call call) {
        marks.computeIfAbsent(id, key -> new HashSet<>()).add(call.user().id);
        return Reply.ok();
    }

    /** F12: the owner hides or shows the post. */
    private Reply privacy(Call call) {
        Store.Post post = owned(call);
        String status = call.form("status");
        if (!"HIDDEN".equals(status) && !"PUBLIC".equals(status)) {
            throw Reply.fail(400, "INVALID_PARAMETERS", "status is HIDDEN or PUBLIC");
        }
        post.status = status;
        post.dateUpdated = store.now();
        return Reply.ok("melribex", store.post(post, call.viewer()));
    }

    /** F13: the owner changes the caption. */
    private Reply caption(Call call) {
        Store.Post post = owned(call);
        setCaption(post, call.form("caption"), post.caption);
        post.dateUpdated = store.now();
        return Reply.ok("melribex", store.post(post, call.viewer()));
    }

    /** F14: the owner deletes the post. */
    private Reply delete(Call call) {
        Store.Post post = owned(call);
        post.status = "USER_DELETED";
        post.dateUpdated = store.now();
        return Reply.ok();
    }

    /** F15: counts a share. */
    private Reply share(Call call) {
        Store.Post post = visible(call);
        post.shares++;
        return Reply.ok("melribex", store.post(post, call.viewer()));
    }

    /** G1: the comments, newest first (the app puts a new comment on top). */
    private Reply comments(Call call) {
        Store.Post post = visible(call);
        Store.User viewer = call.viewer();
        List<Store.Comment> comments = new ArrayList<>(post.comments);
        Collections.reverse(comments);
        return Reply.ok(store.page(call, "comments", comments, comment -> comment.id,
                comment -> store.comment(comment, viewer), 20));
    }

    /** G3: adds a comment; tells the owner and each user it @mentions. */
    private Reply addComment(Call call) {
        Store.User user = call.user();
        Store.Post post = visible(call);
        String text = call.form("comment");
        if (text == null || text.trim().isEmpty()) {
            throw Reply.fail(400, "INVALID_PARAMETERS", "comment is required");
        }
        Store.Comment comment = new Store.Comment(store.newId(), post.id, user.id, text, store.now());
        post.comments.add(comment);
        store.notify("MelribexCommentedActivity", post.ownerId, user.id, post.id, comment.id);
        for (Store.User mentioned : store.mentioned(text)) {
            store.notify("CommentMentionedActivity", mentioned.id, user.id, post.id, comment.id);
        }
        return Reply.ok("comment", store.comment(comment, user));
    }

    /** G4: the comment's author or the post's owner deletes it. */
    private Reply deleteComment(Call call) {
        Store.User user = call.user();
        Store.Post post = visible(call);
        Store.Comment comment = comment(call, post);
        if (!user.id.equals(comment.userId) && !user.id.equals(post.ownerId)) {
            throw Reply.fail(403, "FORBIDDEN", "Not your comment");
        }
        post.comments.remove(comment);
        return Reply.ok();
    }

    /** G6, G7: likes or unlikes a comment; a new like tells its author. */
    private Reply likeComment(Call call, boolean like) {
        Store.User user = call.user();
        Store.Post post = visible(call);
        Store.Comment comment = comment(call, post);
        if (like && comment.likedBy.add(user.id)) {
            store.notify("CommentLikedActivity", comment.userId, user.id, post.id, comment.id);
        } else if (!like) {
            comment.likedBy.remove(user.id);
        }
        return Reply.ok();
    }

    /** C9, C10: a user's posts of one status (PUBLIC unless ?status=HIDDEN, which only the owner gets), newest first. */
    private Reply profileFeed(Call call) {
        Store.User owner = call.pathUser();
        Store.User viewer = call.viewer();
        String status = call.query("status") != null ? call.query("status") : "PUBLIC";
        boolean self = viewer != null && viewer.id.equals(owner.id);
        if (!store.canSeePostsOf(owner, viewer) || ("HIDDEN".equals(status) && !self)) {
            throw Reply.fail(403, "FORBIDDEN", "These posts are not yours to see");
        }
        List<Store.Post> feed = new ArrayList<>();
        for (Store.Post post : store.newestFirst()) {
            if (post.ownerId.equals(owner.id) && post.status.equals(status)) {
                feed.add(post);
            }
        }
        return Reply.ok(store.postPage(call, feed, viewer));
    }

    /** C11: reposts aren't served, so every user's list of them is empty. */
    private Reply reflips(Call call) {
        call.pathUser();
        return Reply.ok(store.postPage(call, Collections.<Store.Post>emptyList(), call.viewer()));
    }

    /** The post of the path's {id} if the viewer may see it, else a 404 failure. */
    private Store.Post visible(Call call) {
        Store.Post post = store.post(call.var("id"));
        if (!store.canSee(post, call.viewer())) {
            throw Reply.fail(404, "NOT_FOUND", "No post " + post.id);
        }
        return post;
    }

    /** The post of the path's {id} if the signed-in user owns it, else a failure. */
    private Store.Post owned(Call call) {
        Store.User user = call.user();
        Store.Post post = store.post(call.var("id"));
        if (!post.ownerId.equals(user.id)) {
            throw Reply.fail(403, "FORBIDDEN", "Not your post");
        }
        return post;
    }

    /** The comment of the path's {commentId} on the post, else a 404 failure. */
    private static Store.Comment comment(Call call, Store.Post post) {
        Store.Comment comment = post.comment(call.var("commentId"));
        if (comment == null) {
            throw Reply.fail(404, "NOT_FOUND", "No comment " + call.var("commentId"));
        }
        return comment;
    }

    /** A small solid PNG of one colour. */
    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
