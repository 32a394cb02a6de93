/*
 * Single in-memory cookie store for OkHttp clients. Saving replaces cookies that share name,
 * domain and path; loading drops expired ones and returns those that match the URL. Both methods
 * are synchronized on the instance, so calls from several threads do not interleave on the list.
 */
package com.mitetia.mobile.network.builtin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 应用内网络请求共用的 cookie（由 WebView 同步而来），保存在内存中
 */
public class DefaultCookieJar implements CookieJar {
    private static final DefaultCookieJar INSTANCE = new DefaultCookieJar();

    private final List<Cookie> cookies = new ArrayList<>();

    public static DefaultCookieJar getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            // WebView 中解析不了的条目为 null
            if (cookie == null) {
                continue;
            }
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // Matching on all three keys lets same-named cookies for different paths or
                // domains live side by side, and a new cookie replaces every earlier match.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            // The list keeps insertion order, so a replaced cookie moves to the end.
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expiry is checked only while loading, and expired entries are pruned for every URL,
            // not just the one requested.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
