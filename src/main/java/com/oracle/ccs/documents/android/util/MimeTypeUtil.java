/*
 * Resolves mime types from extensions, file names or synced items. Lookups lower-case the
 * extension, try the platform MimeTypeMap first, then a small fallback table of macro-enabled
 * office types, and finally settle on application/octet-stream, so none of the public methods
 * returns null. getMimeType prefers a file's stored format and drops to the name-based path when
 * the platform does not recognize that format.
 */
package com.oracle.ccs.documents.android.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class MimeTypeUtil {

    private static final String UNKNOWN_MIME_TYPE = "application/octet-stream";
    private static final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    // Fallback mappings for extensions MimeTypeMap does not know.
    private static final Map<String, String> extToMimeTypeMap = new HashMap<>();
    static {
        extToMimeTypeMap.put("docm", "application/vnd.ms-word.document.macroEnabled.12");

        extToMimeTypeMap.put("dotm", "application/vnd.ms-word.template.macroEnabled.12");

        extToMimeTypeMap.put("xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12");

        extToMimeTypeMap.put("xltm", "application/vnd.ms-excel.template.macroEnabled.12");

        extToMimeTypeMap.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");

        extToMimeTypeMap.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");

        extToMimeTypeMap.put("pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12");

        extToMimeTypeMap.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12");

        extToMimeTypeMap.put("potm", "application/vnd.ms-powerpoint.template.macroEnabled.12");

        extToMimeTypeMap.put("ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12");

        extToMimeTypeMap.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");

        extToMimeTypeMap.put("sldm", "application/vnd.ms-powerpoint.slide.macroEnabled.12");
    }

    private MimeTypeUtil() {

    }

    public static String getMimeTypeFromExtension(final String extension) {
        if (StringUtils.isBlank(extension))
            return UNKNOWN_MIME_TYPE;
        else {
            // The fallback keys are lower case, so "XLSM" becomes "xlsm" and matches.
            final String lcExt = extension.toLowerCase(Locale.US);
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(lcExt);
            if (mimeType == null) {
                mimeType = extToMimeTypeMap.get(lcExt);
            }
            return (mimeType == null) ? UNKNOWN_MIME_TYPE : mimeType;
        }
    }

    public static String getMimeTypeFromFileName(final String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return UNKNOWN_MIME_TYPE;
        }
        // FilenameUtils takes the text after the last dot, or an empty string when there is none,
        // and an empty extension maps to the unknown type; for example, "a.b.pptm" gives "pptm".
        return MimeTypeUtil.getMimeTypeFromExtension(FilenameUtils.getExtension(fileName));
    }

    public static String getMimeType(final Item item) {
        String mimeType = null;
        // Only items typed "file" or "asset" are cast to File; any other type yields
        // application/octet-stream.
        if (item.getType().equals("file") || item.getType().equals("asset")) {
            final File file = (File) item;
            mimeType = file.getFormat();

            // Fall back to the file name when the stored format is not a known mime type
            if (!mimeTypeMap.hasMimeType(mimeType)) {
                // hasMimeType checks the platform table only, so a format known only to the
                // fallback table, such as the docm type, is replaced here by the name-based
                // result.
                mimeType = MimeTypeUtil.getMimeTypeFromFileName(file.getName());
            }
        }
        return (mimeType == null) ? UNKNOWN_MIME_TYPE : mimeType;
    }
}
