/*
 * Part of the stand-in for the app's own server (see MelribexServer): device session, accounts, sign-in, own profile, settings and linked social accounts.
 */
package com.dalviza.melribex.server;

final class Accounts {
    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void routes(Router router) {
    }
}
