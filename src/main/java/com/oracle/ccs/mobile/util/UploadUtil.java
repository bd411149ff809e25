package com.oracle.ccs.mobile.util;

import android.net.Uri;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.util.UriType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads of profile and group pictures to the social server's upload servlets.
 */
public final class UploadUtil {

    /** Name of the file part of an upload form. */
    static final String FILE_PART = "file";

    private UploadUtil() {
    }

    /** A multipart form of the given fields and the content behind the uri as the file part. */
    public static RequestBody buildRequestBody(Map<String, String> fields, String fileName, Uri uri) throws IOException {
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            builder.addFormDataPart(field.getKey(), field.getValue());
        }
        final byte[] content;
        try (InputStream in = GlobalContext.getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Unable to open " + uri);
            }
            content = IOUtils.toByteArray(in);
        }
        final String mimeType = UriType.getUriType(uri).getMimeType();
        final MediaType mediaType = MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType);
        builder.addFormDataPart(FILE_PART, fileName, RequestBody.create(content, mediaType));
        return builder.build();
    }

    /**
     * The path of an upload servlet under the server context, for the object with the given id
     * ("/ctx/GroupPictureUploadApi?id=12"); a negative id means the signed-in user.
     */
    public static String getUploadServletPath(String servletName, long id) {
        final String path = Welvatec.getAPI().getContext() + "/" + servletName;
        return id < 0 ? path : path + "?id=" + id;
    }
}
