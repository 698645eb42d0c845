/*
 * Path helpers and zip extraction for effect resources. storageRoot, resourceDir and beautyDir are
 * fixed at class load from the stickers directory, while getStorageSubPath builds paths under the
 * working directory. unzipAsset reads an archive from the app assets as a stream, and unzipFile
 * reads one from disk with random access. Both use isInsideDir to skip entries that would land
 * outside the target, and both stop at the first file that already exists.
 */
package com.dalviza.melribex.creation.camera.EffectsSDK;

import android.content.Context;

import com.dalviza.melribex.util.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static final String storageRoot = Storage.getStickersDir().getAbsolutePath();
    public static final String resourceDir = storageRoot + File.separator + "resource/";
    public static final String beautyDir = resourceDir + "Beauty_12/";

    public static String getStorageSubPath(String subPath) {
        // Joins the working directory, storageRoot and subPath with separators. Because
        // storageRoot is already absolute, working dir /w and stickers dir /s give /w//s/filter
        // for filter. It also creates /w//s if that folder is missing.
        File workingDir = Storage.getWorkingDir();
        File rootAssetDir = new File(workingDir.getAbsolutePath() + File.separator + storageRoot);
        if (!rootAssetDir.exists()) {
            rootAssetDir.mkdirs();
        }

        String externalDir = workingDir.getAbsolutePath();
        return externalDir + File.separator + storageRoot + File.separator + subPath;
    }

    /**
     * @param context      Android的上下文
     * @param zipFilePath  要解压的zip文件名(在Asset目录下)
     * @param unzipFileDir 目标文件目录到
     * @throws Exception 抛出所有异常
     */
    public static void unzipAsset(Context context, String zipFilePath,
                                  String unzipFileDir) throws Exception {
        // 得到一个ZipInputStream
        ZipInputStream cin = new ZipInputStream(context.getAssets().open(
                zipFilePath));
        try {
        // 得到一个目录
        File unzipFile = new File(unzipFileDir);
        // 判断目录是否存在
        if (unzipFile.exists()) {
            // A plain file at the target path is deleted and replaced by a directory.
            if (unzipFile.isFile()) {
                unzipFile.delete();
                unzipFile.mkdirs();
            }
        } else {
            unzipFile.mkdirs();
        }
        ZipEntry entry = null;
        String entryName = null;
        // 循环遍历所有的ZipEntry
        while ((entry = cin.getNextEntry()) != null) {

            entryName = entry.getName();
            if (!entry.isDirectory()) { // 若不是一个目录

                File unzipFileIndex = new File(unzipFileDir + File.separator
                        + entryName);
                // Entries whose names climb out of the target, such as ../x, are skipped.
                if (!isInsideDir(unzipFile, unzipFileIndex)) {
                    continue;
                }
                // The first file already on disk ends the whole extraction, not just this entry.
                // An archive unpacked before is left as it is, and later entries are not written.
                if (unzipFileIndex.exists()) { // 文件已经存在,停止解压
                    break;
                }
                // 创建文件
                unzipFileIndex.createNewFile();
                // 构建文件输出流
                FileOutputStream fout = new FileOutputStream(unzipFileIndex);
                // 定义缓冲区，每次读取1024个字节，并将其写入文件输出流
                byte[] buffer = new byte[1024];
                int readNum = 0;
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies only that entry.
                    while ((readNum = cin.read(buffer)) != -1) {
                        fout.write(buffer, 0, readNum);
                        fout.flush();
                    }
                } finally {
                    fout.close();
                }

            } else { // 若为一个目录,去掉文件后缀加号/

                // Directory entry names end in a slash, which is cut off before the path is built.
                String dir = entryName.substring(0, entryName.length() - 1);
                // 获取当前的目录对象
                File file = new File(unzipFileDir + File.separator + dir);
                if (!isInsideDir(unzipFile, file)) {
                    continue;
                }
                if (!file.exists()) { // 若文件对象不存在,创建目录
                    file.mkdirs();
                }
            }
        }
        } finally {
            // 关闭输入流
            cin.close();
        }
    }

    /**
     * 根据文件路径解压zip文件
     *
     * @param zipFile 要解压的zip文件
     * @param dest    目标文件目录到
     */
    public static void unzipFile(File zipFile, String dest) {
        // Any failure is thrown on as a RuntimeException with the formatted message, so callers
        // see a corrupt archive or a full disk as an error.
        try {
            ZipFile zip = new ZipFile(zipFile);
            try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // 得到一个目录
            File unzipFile = new File(dest);
            // 判断目录是否存在
            if (unzipFile.exists()) {
                if (unzipFile.isFile()) {
                    unzipFile.delete();
                    unzipFile.mkdirs();
                }
            } else {
                unzipFile.mkdirs();
            }
            ZipEntry entry = null;
            String entryName = null;
            // 循环遍历所有的ZipEntry
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                entryName = entry.getName();
                if (!entry.isDirectory()) { // 若不是一个目录

                    File unzipFileIndex = new File(dest + File.separator
                            + entryName);
                    // Same outside-target and already-exists rules as in unzipAsset.
                    if (!isInsideDir(unzipFile, unzipFileIndex)) {
                        continue;
                    }
                    if (unzipFileIndex.exists()) { // 文件已经存在,停止解压
                        break;
                    }
                    // 创建文件
                    unzipFileIndex.createNewFile();
                    // 构建文件输出流
                    FileOutputStream fout = new FileOutputStream(unzipFileIndex);
                    // 定义缓冲区，每次读取1024个字节，并将其写入文件输出流
                    byte[] buffer = new byte[1024];
                    int readNum = 0;
                    // Each entry gets its own stream from the ZipFile, and the finally block
                    // closes it together with the output.
                    InputStream inputStream = zip.getInputStream(entry);
                    try {
                        while ((readNum = inputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, readNum);
                            fout.flush();
                        }
                    } finally {
                        fout.close();
                        inputStream.close();
                    }
                } else { // 若为一个目录,去掉文件后缀加号/

                    String dir = entryName.substring(0, entryName.length() - 1);
                    // 获取当前的目录对象
                    File file = new File(dest + File.separator + dir);
                    if (!isInsideDir(unzipFile, file)) {
                        continue;
                    }
                    if (!file.exists()) { // 若文件对象不存在,创建目录
                        file.mkdirs();
                    }
                }
            }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(String.format("Error unzipping file: [%s] %s",
                    e.getClass().getSimpleName(), e.getMessage()), e);
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        // Canonical paths resolve .. and symbolic links before the comparison. The prefix ends in
        // a separator, so base /data/res accepts /data/res/a but not /data/res2.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public static boolean isNonEmptyDir(File folder) {
        // Null, a non-directory, or a folder whose list returns null all give false.
        return folder != null && folder.isDirectory() && folder.list() != null && folder.list().length > 0;
    }
}
