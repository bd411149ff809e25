/*
 * Wraps a content stream with the metadata needed to send or receive a file: type, size, name,
 * dates, eTag, revision, digest, byte range and the owning resource. Each constructor fills a
 * different subset and leaves the rest null, and the java.io.File constructors open the stream
 * themselves and can also compute a digest. The object owns its stream: getBytes consumes it
 * without closing it, so close or the static closeQuietly must release it.
 */
package oracle.webcenter.sync.data;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import oracle.webcenter.sync.client.DigestUtils;
import oracle.webcenter.sync.rest.ContentRange;

import org.apache.commons.io.IOUtils;

public final class FileContent implements Closeable {
    private InputStream inputStream;
    private String contentType;
    private long size;
    private String fileName;
    private Calendar lastModified;
    private Calendar created;
    private String eTag;
    private String revisionId;
    private Digest digest;
    private ContentRange range;
    private Resource resource;

    /**
     * Passes a null digest type, so no digest is computed.
     */
    public FileContent(java.io.File file) throws FileNotFoundException {
        this(file, null);
    }

    public FileContent(java.io.File file, String digestType) throws FileNotFoundException {
        // The stream is opened before the digest is computed, so a digest failure below has to
        // close it before the exception leaves the constructor.
        this.inputStream = new FileInputStream(file);
        // A file on disk brings no content type here, so the generic binary type is used; the size
        // comes from the file's length.
        this.contentType = "application/octet-stream";
        this.fileName = file.getName();
        this.size = file.length();
        if (digestType != null) {
            try {
                this.digest = DigestUtils.createDigest(file, digestType);
            } catch (IOException e) {
                IOUtils.closeQuietly(this.inputStream);
                // The checked IOException is rethrown unchecked, so the constructor only has to
                // declare FileNotFoundException.
                throw new IllegalArgumentException(e);
            }
        }

    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName) {
        this(inputStream, contentType, size, fileName, (Digest) null);
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName, Digest digest) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
        this.digest = digest;
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName, Calendar lastModified) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
        this.lastModified = lastModified;
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName, Calendar lastModified, String eTag) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.eTag = eTag;
        this.digest = null;
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName, Calendar lastModified, String eTag, Digest digest) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.eTag = eTag;
        this.digest = digest;
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName, Calendar lastModified, String eTag, Digest digest, ContentRange range) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.eTag = eTag;
        this.digest = digest;
        this.range = range;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public String getContentType() {
        return this.contentType;
    }

    public long getSize() {
        return this.size;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Calendar getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(Calendar lastModified) {
        this.lastModified = lastModified;
    }

    public Calendar getCreated() {
        return this.created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }

    public String getETag() {
        return this.eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public Digest getDigest() {
        return this.digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    public byte[] getBytes() throws IOException {
        // 2147483647 is Integer.MAX_VALUE; a size that large cannot fit one Java array, so it is
        // refused before the int cast below could overflow.
        if (this.size >= 2147483647L) {
            throw new IOException("FileContent is too large to be read as a byte array");
        } else if (this.size < 0L) {
            return IOUtils.toByteArray(this.inputStream);
        } else {
            try {
                int sz = (int) this.size;
                byte[] result = new byte[sz];

                // A read may return fewer bytes than asked, so the loop runs until size bytes are
                // in: for a size of 10, reads of 4 and then 6 move n from 4 to 10, and the loop
                // stops. A size of 0 returns an empty array without reading.
                for (int n = 0; (long) n < this.size; ) {
                    int read = this.inputStream.read(result, n, sz - n);
                    // A stream shorter than the declared size fails here rather than returning an
                    // array whose tail is still zero.
                    if (read < 0) {
                        throw new EOFException("stream ended before the declared size was read");
                    }
                    n += read;
                }

                return result;
            } catch (OutOfMemoryError e) {
                throw new IOException("not enough memory to allocate the array", e);
            }
        }
    }

    public ContentRange getContentRange() {
        return this.range;
    }

    public void setContentRange(ContentRange range) {
        this.range = range;
    }

    public String getRevisionId() {
        return this.revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public Resource getResource() {
        return this.resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void close() {
        // Any IOException from closing is swallowed, so close never throws.
        IOUtils.closeQuietly(this.inputStream);
    }

    /**
     * Accepts null, for cleanup code where the content may never have been created.
     */
    public static void closeQuietly(FileContent content) {
        if (content != null) {
            content.close();
        }

    }
}
