/*
 * Measures and empties the app's internal cache directory. The size is summed recursively over all
 * files and formatted with 1024-based units. Cleaning deletes everything below the cache directory
 * but keeps the directory itself.
 */
package com.dordevio.pinyincards.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存（内部缓存目录）的大小与清理
 */
public class DataCleanManager {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** 缓存大小文字，如 0B、12.0KB、1.5MB */
    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormatSize(getFolderSize(context.getCacheDir()));
    }

    /** 删除缓存目录下的所有文件 */
    public static void cleanInternalCache(Context context) {
        deleteChildren(context.getCacheDir());
    }

    /**
     * listFiles returns null for a plain file, so a file returns its own length; directories add
     * up their children recursively.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are deleted first so each directory is empty when its own delete runs.
            // Delete results are not checked.
            deleteChildren(f);
            f.delete();
        }
    }

    /**
     * Below 1024 the value is shown as whole bytes, e.g. 512B. Otherwise it is divided by 1024
     * until it is under 1024 or reaches GB: 1572864 becomes 1536 and then 1.5, giving "1.5MB".
     * Locale.US keeps the decimal point as a dot.
     */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f", value) + UNITS[unit];
    }
}
