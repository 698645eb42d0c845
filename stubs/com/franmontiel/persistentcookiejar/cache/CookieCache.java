/*
 * Stand-in for com.franmontiel.persistentcookiejar.cache.CookieCache (PersistentCookieJar
 * v1.0.1, not served here): the in-memory cookie store of the jar.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies, replacing any with the same name, domain and path.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
