/*
 * Appends a query read once from the APK's trailing comment to a link, caching it in cachedQuery.
 */
package com.ss.android.usergrowth;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class SemUtils {

    /**
     * Once loaded it is never null, so later calls skip reading the APK.
     */
    private static String cachedQuery = null;

    private SemUtils() {
    }

    /**
     * 追加 SEM 链接
     * 通过读取 apk comment buff，读取出 sem 链接
     *
     * @param context Context
     * @param current 正常的跳转链接
     * @return sem 链接，或者正常的跳转链接
     */
    public static String appendSemQuery(Context context, String current) {
        boolean processed = false;
        String query = null;
        StringBuilder stringBuilder = new StringBuilder(current);

        // A '#' after index 0 returns the link unchanged.
        if (stringBuilder.indexOf("#") > 0) {
            return current;
        }

        if (cachedQuery != null) {
            query = cachedQuery;
        } else {
            String apkPath = context.getPackageCodePath();
            query = loadSemQuery(apkPath);
        }
        if (query.length() == 0) {
            return current;
        }
        // "page?a=1" with "c=2" becomes "page?a=1&c=2"; a '?' at index 0 does not count.
        stringBuilder.append(stringBuilder.indexOf("?") > 0 ? "&" : "?");
        stringBuilder.append(query);
        processed = true;
        return processed ? stringBuilder.toString() : current;
    }

    /**
     * 读取 sem 链接
     *
     * @param apkPath APK 的文件路径
     * @return sem 链接
     */
    private synchronized static String loadSemQuery(String apkPath) {
        // Rechecked under the lock so concurrent first calls read the APK once; read errors yield
        // an empty query.
        String query = cachedQuery;
        if (query != null) {
            return query;
        }

        String comment = null;
        try {
            comment = ApkCommentUtils.readApkComment(apkPath);
        } catch (IOException e) {
        }
        // Only a URI scheme of exactly growth or snssdk143 supplies the query.
        if ((comment != null) && (comment.startsWith("growth") || comment.startsWith("snssdk143"))) {
            Uri uri = Uri.parse(comment);
            if ("growth".equals(uri.getScheme())) {
                //growth://
                cachedQuery = uri.getQuery();
            } else if ("snssdk143".equals(uri.getScheme())) {
                //snssdk143://
                cachedQuery = uri.getQuery();
            }
        }
        if (cachedQuery == null) {
            cachedQuery = "";
        }
        return cachedQuery;
    }

}
