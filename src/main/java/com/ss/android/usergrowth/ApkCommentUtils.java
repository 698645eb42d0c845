/*
 * Reads the trailing text of an APK file, taking its last two bytes as a little-endian length:
 * bytes 0x05 0x00 give length 5, so the five bytes before them are decoded with the platform
 * default charset.
 */
package com.ss.android.usergrowth;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Apk Comment 相关操作类
 */
public class ApkCommentUtils {

    private ApkCommentUtils() {
    }

    /**
     * 读取 apk Comment
     */
    public static String readApkComment(String apkPath) throws IOException {
        RandomAccessFile apkRaf = new RandomAccessFile(apkPath, "r");
        try {
            long fSize = apkRaf.length();
            apkRaf.seek(fSize - 2);
            int lowerByte = apkRaf.read() & 0xff;
            int higherByte = apkRaf.read() & 0xff;
            int commentLength = (higherByte << 8) | lowerByte;

            // A zero length yields null rather than an empty string.
            if (commentLength == 0) {
                return null;
            }

            apkRaf.seek(fSize - 2 - commentLength);
            byte[] buffer = new byte[commentLength];
            apkRaf.read(buffer);
            return new String(buffer);
        } finally {
            apkRaf.close();
        }
    }

}
