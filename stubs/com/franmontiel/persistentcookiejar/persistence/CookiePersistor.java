/*
 * Stand-in for com.franmontiel.persistentcookiejar.persistence.CookiePersistor
 * (PersistentCookieJar v1.0.1, not served here): where the jar keeps its lasting cookies.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
