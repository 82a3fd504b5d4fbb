/*
 * Thin boolean wrappers over java.io.File. createDirs returns false when the directory already
 * exists. createFile returns false when the file exists or when creation throws, for example over
 * a missing parent directory.
 */
package com.ev123.util;

import com.controller.Log;

import java.io.File;

public class FileUtil {

    public static boolean isExistDir(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDirs(String path) {
        return new File(path).mkdirs();
    }

    public static boolean isExistFile(String path) {
        return new File(path).isFile();
    }

    public static boolean createFile(String path) {
        try {
            return new File(path).createNewFile();
        } catch (Throwable t) {
            Log.e(t);
            return false;
        }
    }
}
