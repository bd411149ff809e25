/*
 * Packs every .log file from the device log directory into one new temporary zip in the app's
 * external files directory. It returns null when there are no log files. The directory used is
 * kept in a static field, and logFileCleanupIntent reads it later to build a ReaperService request
 * that deletes the .zip files there. createLogZipFile must therefore run first, or no cleanup
 * intent is produced.
 */
package com.oracle.ccs.mobile.android.application.logs;

import android.app.Activity;
import android.content.Intent;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.service.ReaperService;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipLogFileUtil {

    private static File s_zippedLogsDirectory;

    private static File getZippedLogsDirectory() {
        // This is the only place the field is assigned. getExternalFilesDir(null) can return null
        // when shared storage is unavailable.
        s_zippedLogsDirectory = GlobalContext.getContext().getExternalFilesDir(null);
        return s_zippedLogsDirectory;
    }

    private static final class AcceptLogFileFilter implements FileFilter {
        public boolean accept(File file) {
            if (file == null) {
                return false;
            }
            // Only names ending exactly in ".log" are accepted, so a file such as "app.log.1" is
            // skipped.
            return file.getName().endsWith(".log");
        }
    }

    static File createLogZipFile() throws IOException {
        File logDirectory = DeviceFileSystem.getLogDirectory();
        // Compress all log files
        FileInputStream fileInputStream = null;
        File[] logFiles = logDirectory.listFiles(new AcceptLogFileFilter());
        if (logFiles.length == 0) {
            return null;
        }
        // createTempFile puts a unique number between "logs" and ".zip", so a new send never
        // overwrites an earlier archive.
        File zipFile = File.createTempFile("logs", ".zip", getZippedLogsDirectory());
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] buffer = new byte[8096];
        try {
            for (File file : logFiles) {
                // Allocate a new entry
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                try {
                    fileInputStream = new FileInputStream(file);
                    int nRead;
                    while ((nRead = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, nRead);
                    }
                    zipOutputStream.closeEntry();
                }
                finally {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
            }
        }
        finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
        }
        return zipFile;
    }

    static Intent logFileCleanupIntent(Activity activity) {

        // The field is null when createLogZipFile never got as far as choosing a directory, or
        // when storage was unavailable. In that case there is nothing to clean up.
        if (s_zippedLogsDirectory == null) {
            return null;
        }

        Intent intent = new Intent(activity, ReaperService.class);
        intent.putExtra("osn.intent.reaper.directory", s_zippedLogsDirectory.getAbsolutePath());
        intent.putExtra("osn.intent.reaper.file_extension", ".zip");
        return intent;
    }
}
