/*
 * Measures and empties the app's internal and external cache directories. getFolderSize and
 * deleteContents both walk the tree recursively, and formatSize turns the byte total into a short
 * K, M or G string.
 */
package com.app.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存(内部与外部 cache 目录)的大小统计与清除
 */
public class CleanMessageUtil {

    /**
     * 缓存总大小, 如 "0.0K", "12.5M"
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; getFolderSize
        // counts that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error, which counts as
        // empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录下的全部内容, 目录本身保留
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete cannot remove a non-empty
                // directory. Its result is not checked, so a file that stays is counted again by
                // the next size check.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String formatSize(long size) {
        // The smallest unit is K: 512 bytes gives "0.5K", and 1,572,864 bytes is 1536 K, giving
        // "1.5M". Locale.US keeps the decimal separator a dot.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fK", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", mb / 1024);
    }
}
