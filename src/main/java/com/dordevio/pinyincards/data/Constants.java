/*
 * Builds absolute paths for new output files in subfolders of one folder on external storage,
 * creating a subfolder when it does not exist.
 */
package com.dordevio.pinyincards.data;

import android.os.Environment;

import java.io.File;

/**
 * 输出文件路径：外部存储下的应用目录，每次调用得到一个新文件名
 */
public class Constants {
    private static final String FOLDER = "VideoEditor";
    /**
     * Process-wide counter that, together with the timestamp, keeps two names requested in the
     * same millisecond distinct, e.g. <millis>_3.mp4 and <millis>_4.mp4.
     */
    private static int count;

    /**
     * synchronized so the increment and the name built from it cannot interleave between threads.
     */
    private static synchronized String newPath(String dirName, String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER + File.separator + dirName);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path is returned either way.
            dir.mkdirs();
        }
        count++;
        return new File(dir, System.currentTimeMillis() + "_" + count + suffix).getAbsolutePath();
    }

    /** 编辑后的视频 */
    public static String getOutputVideopath() {
        return newPath("video", ".mp4");
    }

    /** 编辑后的图片 */
    public static String getOutputMediaFile() {
        return newPath("picture", ".png");
    }

    /** 水印图片 */
    public static String getImagepath() {
        return newPath("image", ".png");
    }

    /** 字幕图片 */
    public static String getOutputPicpath() {
        // Writes into the same "image" subfolder as getImagepath; the counter keeps the names
        // apart.
        return newPath("image", ".png");
    }
}
