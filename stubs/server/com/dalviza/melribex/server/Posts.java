/*
 * Part of the stand-in for the app's own server (see MelribexServer): posts made by the creation flow, upload credentials and media objects, feeds, post detail, likes, comments, hidden posts.
 */
package com.dalviza.melribex.server;

final class Posts {
    private final Store store;

    Posts(Store store) {
        this.store = store;
    }

    void routes(Router router) {
    }
}
