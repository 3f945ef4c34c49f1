package com.draretra.base.util;

import java.io.File;

public class FileUtils {
    /** True when the folder exists afterwards. */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // A file (not a folder) already at this path gives false; it is never replaced.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && deleteFile(new File(filePath));
    }

    /** True when no file is there afterwards. */
    public static boolean deleteFile(File file) {
        // A folder at the path gives false, since only plain files are deleted here.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
}
