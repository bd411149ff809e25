/*
 * Gives LaunchEmailUtil the authority it needs to turn the log archive into a shareable URI.
 */
package com.oracle.ccs.mobile.android.application.logs;

import androidx.core.content.FileProvider;

public class ZipLogFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.oracle.webcenter.cloud.documents.android.fileprovider.ZipLogFileProvider";
}
