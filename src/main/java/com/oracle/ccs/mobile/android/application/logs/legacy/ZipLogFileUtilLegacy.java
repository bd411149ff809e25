/*
 * Zips every .log file from the device log directory into one temporary archive inside the
 * application's external temp directory. It also builds a ReaperService intent that removes the
 * .zip files from that directory. The directory is fixed when the class loads, so the cleanup
 * intent can be built whether or not an archive was ever made.
 */
package com.oracle.ccs.mobile.android.application.logs.legacy;

import android.app.Activity;
import android.content.Intent;

import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.service.ReaperService;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipLogFileUtilLegacy {

    /**
     * The directory is read once when the class loads. Both methods use it, and
     * logFileCleanupIntent calls it with no null check.
     */
    private static File s_zippedLogsDirectory = ApplicationFileSystem.getExternalTempDirectory();

    private static final class AcceptLogFileFilter implements FileFilter {
        public boolean accept(File file) {
            if (file == null) {
                return false;
            }
            return file.getName().endsWith(".log");
        }
    }

    static File createLogZipFile() throws IOException {

        File logDirectory = DeviceFileSystem.getLogDirectory();
        // Compress all log files
        FileInputStream fileInputStream = null;
        File[] logFiles = logDirectory.listFiles(new AcceptLogFileFilter());
        // An empty log directory gives null, and no archive file is created.
        if (logFiles.length == 0) {
            return null;
        }
        // createTempFile puts a unique number between the prefix and the suffix, so each call
        // makes a new file.
        File zipFile = File.createTempFile("logs", ".zip", s_zippedLogsDirectory);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
        byte[] buffer = new byte[8096];
        try {
            for (File file : logFiles) {
                // Allocate a new entry
                zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
                try {
                    fileInputStream = new FileInputStream(file);
                    int nRead;
                    // read returns -1 at the end of the stream, and copying stops there. Each pass
                    // moves up to 8096 bytes.
                    while ((nRead = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, nRead);
                    }
                    zipOutputStream.closeEntry();
                }
                finally {
                    if (fileInputStream != null) {
                        // Each input file is closed in this finally, even if a read fails. Any
                        // IOException still reaches the caller, and the partly written archive
                        // stays on disk.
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
        Intent intent = new Intent(activity, ReaperService.class);
        intent.putExtra("osn.intent.reaper.directory", s_zippedLogsDirectory.getAbsolutePath());
        intent.putExtra("osn.intent.reaper.file_extension", ".zip");
        return intent;
    }
}
