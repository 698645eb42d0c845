/*
 * Part of the stand-in for the app's own server (see MelribexServer): profiles, follows, blocks, reports, friends, suggested users, search, hashtags, music, stickers, explore.
 */
package com.dalviza.melribex.server;

final class People {
    private final Store store;

    People(Store store) {
        this.store = store;
    }

    void routes(Router router) {
    }
}
