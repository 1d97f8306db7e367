/*
 * Deletes a single regular file by path and reports whether it was removed.
 */
package com.dordevio.pinyincards.utils;

import java.io.File;

public class FileUtils {
    /** 删除文件 */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Directories, missing paths and failed deletes all give false.
        return file.isFile() && file.delete();
    }
}
