package com.torbedor.iReader.JNI.util;

import java.io.File;

/**
 * Counting and clearing the files of a folder and the folders below it.
 */
public class ScanTool {

    /** How many files the folder holds, in all its subfolders; 0 for a missing folder. */
    public static int getFileCountInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File f : files) {
            count += f.isDirectory() ? getFileCountInDir(f.getPath()) : 1;
        }
        return count;
    }

    /** Deletes the files in the folder and its subfolders; the folders stay. */
    public static void delFilesInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delFilesInDir(f.getPath());
            } else {
                f.delete();
            }
        }
    }
}
