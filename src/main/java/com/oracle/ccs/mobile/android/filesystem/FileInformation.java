package com.oracle.ccs.mobile.android.filesystem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses all relevant file information and stores results for a selected file to upload.
 */
public final class FileInformation
{
    private static final String UNKNOWN_MIME_TYPE =     "application/octet-stream";

    /** The application logger. **/
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** The columns of the metadata file table that we are interested in. */
    private static final String[] s_contentColumns = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * All fields are filled once by the constructor; there are no setters.
     */
    private final Uri m_uri;

    private String m_sFileName;

    private String m_sMimeType;

    private long m_lFileSize;

    /**
     * The filename of the file to be uploaded.
     */
    public final String getFileName()
    {
        return m_sFileName;
    }

    /**
     * The media type of the file ready for upload.
     */
    public final String getMimeType()
    {
        return m_sMimeType;
    }

    /**
     * The size in bytes of the file to be uploaded; -1 if unknown.
     */
    public final long getFileSize()
    {
        return m_lFileSize;
    }

    /**
     * The URI must not be null. Parsing, including a content resolver query, runs on the calling
     * thread and needs GlobalContext to be set.
     */
    public FileInformation(final Uri uri)
    {
        m_uri = uri;
        initializeFileInformationFields();
    }

    private void initializeFileInformationFields()
    {
        ContentResolver resolver;
        Cursor returnCursor;
        final Context context = GlobalContext.getContext();
        final String scheme = m_uri.getScheme();

        // The early return skips the defaults at the end, so all fields keep their initial values.
        if (StringUtil.isBlank(scheme)) {
            return;
        }

        if (scheme.equalsIgnoreCase("file")) {
            m_sFileName = m_uri.getLastPathSegment();
            m_sMimeType = DeviceFileSystem.getMimeType(m_sFileName);
            try {
                final File file = new File(m_uri.getPath());
                // File.length returns 0 rather than throwing for a missing file. The size check
                // below turns that 0 into -1.
                this.m_lFileSize = file.length();
            }
            catch (final Exception e) {
                s_logger.log(Level.WARNING, "Unable to determine size of the upload from ''{0}''", m_uri.getPath());
            }
        }
        else if (scheme.equalsIgnoreCase("content")) {
            // The returned uri grants access to the file so we don't have file URI.
            resolver = context.getContentResolver();
            // The provider's type is preferred. The extension lookup and octet-stream are used
            // only as fallbacks below.
            this.m_sMimeType = resolver.getType(m_uri);

            // Columns 0 and 1 read below follow the order of s_contentColumns. Reordering that
            // array requires changing those indices.
            returnCursor = resolver.query(m_uri, s_contentColumns, null, null, null);
            if (returnCursor != null) {

                // The moveToFirst result is unchecked. On an empty cursor the reads throw, the
                // catch logs it, and the defaults below apply.
                try {

                    // Get the cursor.
                    returnCursor.moveToFirst();

                    // Get the file name.
                    this.m_sFileName = returnCursor.getString(0);

                    // Get the file size.
                    this.m_lFileSize = returnCursor.getLong(1);
                }
                catch (final Exception e) {

                    s_logger.log(
                            Level.SEVERE,
                            MessageFormat.format("Unable to read file information from content resolver ''{0}''",
                                    scheme), e);
                }
                finally {
                    // Close the cursor.
                    returnCursor.close();
                }
            }

        }
        // Both 0 and negative sizes mean "unknown" and become -1.
        if (this.m_lFileSize <= 0) {
            this.m_lFileSize = -1;
        }
        // The fallback order is provider type, then extension, then application/octet-stream. Past
        // this point the MIME type is never null.
        if (this.m_sMimeType == null) {
            this.m_sMimeType = DeviceFileSystem.getMimeType(this.m_sFileName);
        }
        if (this.m_sMimeType == null) {
            this.m_sMimeType = UNKNOWN_MIME_TYPE;
        }
        s_logger.log(Level.FINE,
                "Parsed URI ''{0}'' into file name of ''{1}'' and MIME type of ''{2}'' and file size of ''{3}''",
                new Object[] { m_uri, this.m_sFileName, this.m_sMimeType, this.m_lFileSize });
    }

}
