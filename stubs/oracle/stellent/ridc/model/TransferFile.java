/* Stand-in for the content-server client library (not available here): a file to upload as a multipart part. */
package oracle.stellent.ridc.model;

import java.io.InputStream;

public class TransferFile {
    private final InputStream m_inputStream;
    private final String m_fileName;
    private final String m_contentType;

    /** contentLength is not kept: the part is streamed, so no length is sent. */
    public TransferFile(InputStream inputStream, String fileName, long contentLength, String contentType) {
        m_inputStream = inputStream;
        m_fileName = fileName;
        m_contentType = contentType;
    }

    public InputStream getInputStream() {
        return m_inputStream;
    }

    public String getFileName() {
        return m_fileName;
    }

    public String getContentType() {
        return m_contentType;
    }
}
