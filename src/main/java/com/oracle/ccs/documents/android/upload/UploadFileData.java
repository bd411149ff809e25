/*
 * Carries one item to upload, either content behind a Uri or in-memory text, together with its
 * target metadata, and passes it between Android components as a Parcelable. File name, MIME type
 * and size are worked out lazily the first time their getters run, from the file path or a
 * content-resolver query. The results are cached in the fields, so later getter calls and
 * writeToParcel see the resolved values. getStream opens the Uri, or wraps the UTF-8 bytes of the
 * text, once and then keeps returning that same stream. writeToParcel and the Parcel constructor
 * must keep the same field order; etag and the stream are not carried through a parcel.
 */
package com.oracle.ccs.documents.android.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.api.ResourceIdParcelable;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.mobile.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Represents upload file, which can be Uri or text data with some metadata parameters.
 */
public final class UploadFileData implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static final Creator<UploadFileData> CREATOR = new Creator<UploadFileData>() {
        @Override
        public UploadFileData createFromParcel(Parcel p) {
            return new UploadFileData(p);
        }

        @Override
        public UploadFileData[] newArray(int size) {
            return new UploadFileData[size];
        }
    };
    
    private static final Logger LOG = LogUtil.getLogger(UploadFileData.class);
    /**
     * Starts as FILE; only setUploadArtifactType changes it, and the value travels through parcels
     * as a Serializable.
     */
    private UploadArtifactType uploadArtifactType = UploadArtifactType.FILE;
    /** file Id */
    private String fileId;
    /** revision Id */
    private String revisionId;
    /** entity tag value */
    private final String etag;

    /** uri to file content */
    private final Uri uri;
    /** optional MIME type provided externally */
    private String mimeType;
    /** for local text construction */
    private final String textData;
    /** final file name */
    private String fileName;
    /** optional description */
    private String description;
    /** optional meta data */
    private HashMap<String, String> metaData;

    /**
     * A value of 0 means not yet resolved, so getDataSize looks it up. A value of -1 means a
     * lookup ran but found no size.
     */
    private long dataSize = 0L;
    /**
     * Set by the first getStream call and returned unchanged by every later call.
     */
    private InputStream stream;
    private ResourceId parentResourceId;
    private String collectionId = null;

    /**
     * Default used unless setConflictResolutionMethod is called; it is parcelled as a
     * Serializable.
     */
    private ConflictResolutionMethod conflictResolutionMethod = ConflictResolutionMethod.ReviseDuplicates;
    private ArrayList<ARCollection> selectedCollections;
    private ArrayList<Channel> selectedChannels;
    private String tags = null;

    /**
     * Authorities for which isSizeReliable reports false.
     */
    private static final String MEDIA_CONTENT_PROVIDER_AUTHORITY = "media";
    private static final String MEDIA_DOCUMENTS_PROVIDER_AUTHORITY = "com.android.providers.media.documents";

    /**
     * Construct upload data based on content URI. Values like type, size and name will be read from URI. MIME type can be optionally forced by
     * <code>mimeType</code> parameter.
     *
     * @param uri
     *            content URI
     * @param mimeType
     *            optional MIME type to force it
     */
    public UploadFileData(Uri uri, String mimeType) {
        // Only the Uri is required here; file name and size stay unset so that getFileName and
        // getDataSize resolve them from the Uri on first use.
        Validate.notNull(uri, "Uri object must be provided");
        this.uri = uri;
        this.mimeType = mimeType;
        this.fileId = null;
        this.revisionId = null;
        this.etag = null;

        this.textData = null;
    }

    /**
     * Reads in exactly the order writeToParcel writes. etag is not in the parcel, so it comes back
     * null, and stream stays null, so a fresh stream is opened after unparcelling.
     */
    private UploadFileData(Parcel p) {
        this.uploadArtifactType = (UploadArtifactType) p.readSerializable();
        this.fileId = p.readString();
        this.revisionId = p.readString();
        this.etag = null;

        this.dataSize = p.readLong();
        this.fileName = p.readString();
        this.description = p.readString();
        this.mimeType = p.readString();
        this.conflictResolutionMethod = (ConflictResolutionMethod) p.readSerializable();

        this.uri = p.readParcelable(null);
        this.parentResourceId = ResourceIdParcelable.readResourceId(p);
        this.textData = p.readString();

        this.metaData = (HashMap<String, String>)p.readSerializable();
        this.collectionId=p.readString();
        this.selectedCollections = (ArrayList<ARCollection>) p.readSerializable();
        this.selectedChannels = (ArrayList<Channel>) p.readSerializable();
        this.tags=p.readString();
    }

    /**
     * Construct upload data based on text data and initial file name. Final file name can be adjusted to match file type. Size is the UTF-8
     * length of the text. MIME type is required.
     *
     * @param initialFileName
     *            initial file name
     * @param textData
     *            plain text content of data
     * @param mimeType
     *            MIME type
     */
    public UploadFileData(String initialFileName, String textData, String mimeType) {
        Validate.notNull(initialFileName, "fileName must be provided");
        Validate.notNull(textData, "fileContentText must be provided");
        Validate.notNull(mimeType, "mimeType must be provided");
        this.mimeType = mimeType;
        this.textData = textData;
        this.uri = null;

        this.fileId = null;
        this.revisionId = null;
        this.etag = null;

        // ensure file name has correct extension
        this.fileName = initialFileName;
        // Adds the type's extension unless the name already ends with it, ignoring case. For
        // example, if the map returns "txt", "notes" becomes "notes.txt" but "NOTES.TXT" is left
        // as is; a type with no known extension leaves the name unchanged.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.mimeType);
        if (StringUtils.isNotEmpty(ext)) {
            if (!StringUtils.endsWithIgnoreCase(this.fileName, "." + ext)) {
                this.fileName += "." + ext;
            }
        }
        // The size counts UTF-8 bytes, not chars, so "é" counts as 2. It is set here, so
        // getDataSize never queries anything for text data.
        this.dataSize = this.getStringSize(textData);
    }

    /**
     * Construct upload data for an existing file revision.
     *
     * @param fileId
     * @param revisionId
     * @param etag
     * @param uri
     * @param mimeType
     */
    public UploadFileData(String fileId, String revisionId, String etag, Uri uri, String mimeType) {
        // Only the Uri is checked; file id, revision id and etag may be null. Name and size are
        // resolved lazily, as with the Uri-only constructor.
        Validate.notNull(uri, "Uri object must be provided");
        this.fileId = fileId;
        this.revisionId = revisionId;
        this.etag = etag;
        this.uri = uri;
        this.mimeType = mimeType;
        this.textData = null;
    }


    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId=collectionId;
    }

    public ArrayList<ARCollection> getSelectedCollections() {
        return selectedCollections;
    }

    public void setSelectedCollections(ArrayList<ARCollection> selectedCollections) {
        this.selectedCollections=selectedCollections;
    }

    public ArrayList<Channel> getSelectedChannels() {
        return selectedChannels;
    }

    public void setSelectedChannels(ArrayList<Channel> selectedChannels) {
        this.selectedChannels=selectedChannels;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags=tags;
    }

    public UploadArtifactType getUploadArtifactType() {
        return uploadArtifactType;
    }

    public void setUploadArtifactType(UploadArtifactType uploadArtifactType) {
        this.uploadArtifactType = uploadArtifactType;
    }

    public Uri getUri() {
        return this.uri;
    }


    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getRevisionId() {
        return this.revisionId;
    }

    public void setRevisionId(String revId) {
        this.revisionId = revId;
    }

    public String getETag() {
        return this.etag;
    }


    /**
     * Maps a documents-provider Uri to a file path. It takes the part of the document id after the
     * first colon as a MediaStore image row id and reads that row's DATA column; for example, id
     * "image:42" queries _ID=42. It returns "" for non-document Uris, for ids without a colon, and
     * when no row matches.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (!DocumentsContract.isDocumentUri(context, contentUri)) {
            return "";
        }
        String wholeID = DocumentsContract.getDocumentId(contentUri);

        // Split at colon, use second item in the array
        String[] parts = wholeID.split(":");
        if (parts.length < 2) {
            return "";
        }
        String id = parts[1];

        String[] column = {MediaStore.Images.Media.DATA};

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);

        String filePath = "";

        int columnIndex = cursor.getColumnIndex(column[0]);

        // When the query returns no rows, moveToFirst is false and the method returns "".
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }

        cursor.close();
        return filePath;
    }
    /**
     * Get final file name. If file name is not set externally, it will be read from the URI.
     *
     * @return final file name including extension
     */
    public String getFileName() {
        // Tries each source in turn and caches the first name found. An explicit name wins; a
        // file-scheme Uri uses the last path segment; then the provider's DISPLAY_NAME column;
        // then a MediaStore path; and finally "Temporary.jpg". Text instances always have a name
        // from their constructor. With no name and no Uri the method returns null.
        if (this.fileName == null) {
            if (this.uri != null) {
                boolean found = false;
                if ("file".equalsIgnoreCase(this.uri.getScheme())) {
                    String path = this.uri.getPath();
                    File file = new File(path);
                    this.fileName = file.getName();
                    found = true;
                }

                if (!found) {
                    Cursor cursor = null;
                    try {
                        // getOptionalColumn returns null when the provider lacks the column, hence
                        // the null check. Other query errors are printed, and the method falls
                        // through to the path-based fallback.
                        cursor = this.getOptionalColumn(ContentApplication.appCtx().getContentResolver(), this.uri, OpenableColumns.DISPLAY_NAME);
                        if (cursor != null && cursor.moveToFirst()) {
                            this.fileName = cursor.getString(0);
                        }
                    } catch (Exception ex) {
                        System.out.println("*** ERROR getting fileName" + ex);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // construct final name
                    if (this.fileName == null) {

                        String realPath;
                        {
                            realPath = getRealPathFromURI(ContentApplication.appCtx(), this.uri);
                        }
                        System.out.println("*** realPath=" + realPath);
                        if (StringUtil.isNotEmpty(realPath)) {
                            try {
                                // Keeps only the last path element, for example
                                // "/sdcard/DCIM/a.jpg" gives "a.jpg". If parsing throws, fileName
                                // stays null and the next call retries the whole lookup.
                                Path path = Paths.get(realPath);
                                Path fileNameAsPath = path.getFileName();
                                this.fileName = fileNameAsPath.toString();
                            } catch (Exception ex) {
                                System.out.println("** exception=" + fileName);
                            }

                        } else {
                            // Reached when no document path could be found, so the upload still
                            // has a non-null name.
                            this.fileName = "Temporary.jpg";
                        }
                        System.out.println("*** FILE NAME=" + this.fileName);

                    }
                }
            }
        }
        return this.fileName;
    }

    /**
     * Force new file name.
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getMimeType() {
        if (this.mimeType == null || this.mimeType.indexOf('*') != -1) {
            if(this.uri!=null) {
                this.mimeType = ContentApplication.appCtx().getContentResolver().getType(this.uri);
                if (this.mimeType == null) {
                    this.mimeType = MimeTypeUtil.getMimeTypeFromFileName(getFileName());
                }
            }
        }
        return this.mimeType;
    }

    public long getDataSize() {
        // Setting -1 before the lookup means a failed lookup leaves -1, and later calls don't
        // retry because only 0 triggers a lookup. A file-scheme Uri uses File.length, which gives
        // 0 for a missing file, so that case is looked up again on each call.
        if (this.dataSize == 0) {
            if (this.uri != null) {
                this.dataSize = -1L; // meaning unknown
                boolean found = false;
                if ("file".equalsIgnoreCase(this.uri.getScheme())) {
                    String path = this.uri.getPath();
                    File file = new File(path);
                    this.dataSize = file.length();
                    found = true;
                }

                if (!found) {
                    Cursor cursor = null;
                    try {
                        // Asks the provider for its SIZE column; a provider without that column
                        // yields a null cursor and the size stays -1.
                        cursor = this.getOptionalColumn(ContentApplication.appCtx().getContentResolver(), this.uri, OpenableColumns.SIZE);
                        if (cursor != null && cursor.moveToFirst()) {
                            this.dataSize = cursor.getLong(0);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return this.dataSize;
    }

    /**
     * Returns false only for Uris whose authority is one of the two media providers. It returns
     * true for any other Uri and for text data.
     */
    public boolean isSizeReliable() {
        if (this.uri != null) {
            final String authority = this.uri.getAuthority();
            return !(MEDIA_CONTENT_PROVIDER_AUTHORITY.equals(authority) || MEDIA_DOCUMENTS_PROVIDER_AUTHORITY.equals(authority));
        } else {
            return true;
        }
    }

    public ResourceId getParentResourceId() {
        return this.parentResourceId;
    }

    public void setParentResourceId(ResourceId parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    public HashMap<String,String> getMetaData() {
        return this.metaData;
    }

    public ConflictResolutionMethod getConflictResolutionMethod() {
        return this.conflictResolutionMethod;
    }

    public void setConflictResolutionMethod(ConflictResolutionMethod method) {
        this.conflictResolutionMethod = method;
    }

    /**
     * Get cursor to a specific column, return null if content provider does not have this column.
     *
     * @param resolver
     *            content resolver
     * @param uri
     *            content URI
     * @param col
     *            column name
     * @return cursor with single column, or null if not supported
     */
    private static Cursor getOptionalColumn(ContentResolver resolver, Uri uri, String col) {
        // Only SQLiteException, as thrown for an unknown column, is swallowed into a null result;
        // any other exception reaches the caller.
        Cursor cr = null;
        try {
            cr = resolver.query(uri, new String[]{col}, null, null, null);
        } catch (SQLiteException ignored) {
        }
        return cr;
    }

    /**
     * Get string size.
     *
     * @param value string value
     * @return string size
     */
    private long getStringSize(String value) {
        // Returns the UTF-8 byte count, or 0 if the encoding is rejected.
        long size = 0;
        try {
            final byte[] bytes = value.getBytes("utf-8");
            size = bytes.length;
        } catch (UnsupportedEncodingException e) {
            LOG.log(Level.SEVERE, "Unupported encoding should never happen", e);
            size = 0;
        }
        return size;
    }

    /**
     * Get input stream.
     * @param context android context
     * @return input stream
     * @throws FileNotFoundException
     */
    public InputStream getStream(Context context) throws FileNotFoundException {
        // The Uri takes precedence over text data. With neither, FileNotFoundException is thrown.
        // The stream is cached, so repeated calls return the same instance, possibly partly read,
        // and context is used only on the first call.
        if (this.stream == null) {
            if (this.uri != null) {
                this.stream = context.getContentResolver().openInputStream(this.uri);
                if (this.stream == null) {
                    LOG.log(Level.SEVERE, "Input stream is null");
                    throw new FileNotFoundException("Failed to open input stream");
                }
            } else if (this.textData != null) {
                try {
                    final byte[] bytes = this.textData.getBytes("utf-8");
                    this.stream = new ByteArrayInputStream(bytes);
                } catch (UnsupportedEncodingException e) {
                    throw new FileNotFoundException("Unsupported encoding");
                }
            } else {
                throw new FileNotFoundException("Missing data");
            }
        }
        return this.stream;
    }

    /**
     * Properly create file name with extension reference.
     *
     * @param base base file name (without extension)
     * @param extension extension (non-empty value will be added automatically to file name).
     * @return "base" file name + extension
     */
    public static String makeFileName(CharSequence base, CharSequence extension) {
        // The extension gets a leading dot if it lacks one, and only leading whitespace is
        // stripped from base; for example " report " with "pdf" gives "report .pdf". With no
        // extension, both ends are stripped, so " report " gives "report". A null base throws on
        // toString.
        String result;
        String b = base.toString();
        String e = (extension != null) ? extension.toString() : "";
        if (StringUtils.isNotEmpty(e)) {
            if (!e.startsWith(".")) {
                e = "." + e;
            }
            b = StringUtils.stripStart(b, null);
            result = b + e;
        } else {
            result = StringUtils.strip(b);
        }
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. The enum, map and lists go through
        // Java serialization, while etag and stream are not written.
        dest.writeSerializable(uploadArtifactType);
        dest.writeString(fileId);
        dest.writeString(revisionId);
        dest.writeLong(dataSize);
        dest.writeString(fileName);
        dest.writeString(description);
        dest.writeString(mimeType);
        dest.writeSerializable(conflictResolutionMethod);

        dest.writeParcelable(uri, 0);
        ResourceIdParcelable.writeResourceId(dest, parentResourceId);
        dest.writeString(textData);
        dest.writeSerializable(metaData);
        dest.writeString(collectionId);
        dest.writeSerializable(selectedCollections);
        dest.writeSerializable(selectedChannels);
        dest.writeString(tags);
    }
    /**
     * Kind of item being uploaded; read through getUploadArtifactType.
     */
    public enum UploadArtifactType {
        FILE,
        ASSET
    }
}
