/*
 * Part of the stand-in for the app's own server (see MelribexServer): notifications and the badge, direct messages and their web socket, app versions, parameters, push tokens.
 */
package com.dalviza.melribex.server;

final class Activity {
    private final Store store;

    Activity(Store store) {
        this.store = store;
    }

    void routes(Router router) {
    }
}
