package com.oracle.ccs.documents.android.util;

import android.content.Context;

import java.io.File;

/**
 * Directories of the application and small file helpers.
 */
public final class FileSystemUtil {

    /**
     * Same directory as {@code DeviceFileSystem.getLogDirectory()}, which can only be used once the
     * global context is set; logging starts before that.
     */
    private static final String LOG_DIR = "logs";

    private FileSystemUtil() {
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * App-specific external storage; null while shared storage is unavailable.
     */
    public static File getExternalApplicationDirectory(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getInternalApplicationDirectory(Context context) {
        return context.getFilesDir();
    }

    public static File getLogDirectory(Context context) {
        return context.getDir(LOG_DIR, Context.MODE_PRIVATE);
    }

    /**
     * @return the sub directory, created when missing
     */
    public static File getSubDirectory(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the extension with its dot (".pdf"), or null when the name has none, so that
     * {@link File#createTempFile(String, String, File)} falls back to ".tmp"
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (dot <= separator || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot);
    }

    public static long getFolderSize(File folder) {
        return getFolderSize(folder, true);
    }

    /**
     * Total length of the files in the folder (and, if recursive, in its sub folders).
     */
    public static long getFolderSize(File folder, boolean recursive) {
        long size = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else if (recursive && file.isDirectory()) {
                    size += getFolderSize(file, true);
                }
            }
        }
        return size;
    }
}
