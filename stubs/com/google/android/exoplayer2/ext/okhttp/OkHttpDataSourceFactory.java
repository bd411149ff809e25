/*
 * Stand-in for ExoPlayer's OkHttp extension, which no registry serves at the ExoPlayer version the app builds
 * with. It makes data sources that fetch media over the given OkHttpClient, so the client's interceptors
 * (the app adds its authorization headers there) apply to every media request.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final OkHttpClient m_client;
    private final String m_userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        m_client = client;
        m_userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new Source(defaultRequestProperties);
    }

    private final class Source extends BaseDataSource implements HttpDataSource {

        private final RequestProperties m_properties = new RequestProperties();
        private DataSpec m_spec;
        private Response m_response;
        private InputStream m_stream;
        private long m_remaining;

        Source(RequestProperties defaults) {
            super(true);
            m_properties.set(defaults.getSnapshot());
        }

        @Override
        public long open(DataSpec spec) throws HttpDataSourceException {
            m_spec = spec;
            transferInitializing(spec);
            // This stub always sends a GET built from the URI and headers, ignoring the DataSpec's
            // HTTP method and body. ExoPlayer's OkHttpDataSource sends the method and body the
            // DataSpec names.
            Request.Builder request = new Request.Builder().url(spec.uri.toString());
            for (Map.Entry<String, String> header : m_properties.getSnapshot().entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : spec.httpRequestHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (spec.position != 0 || spec.length != C.LENGTH_UNSET) {
                request.header("Range", "bytes=" + spec.position + "-"
                        + (spec.length == C.LENGTH_UNSET ? "" : String.valueOf(spec.position + spec.length - 1)));
            }
            if (m_userAgent != null) {
                request.header("User-Agent", m_userAgent);
            }
            try {
                m_response = m_client.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, spec, HttpDataSourceException.TYPE_OPEN);
            }
            if (!m_response.isSuccessful()) {
                int code = m_response.code();
                Map<String, List<String>> headers = m_response.headers().toMultimap();
                closeQuietly();
                throw new InvalidResponseCodeException(code, headers, spec);
            }
            m_stream = m_response.body().byteStream();
            long contentLength = m_response.body().contentLength();
            // A server that ignores the range sends the whole content: skip to the position.
            long skip = m_response.code() == HttpURLConnection.HTTP_OK ? spec.position : 0;
            try {
                long skipped = 0;
                while (skipped < skip) {
                    long n = m_stream.skip(skip - skipped);
                    if (n <= 0) {
                        throw new IOException("Unexpected end of content");
                    }
                    skipped += n;
                }
            } catch (IOException e) {
                closeQuietly();
                throw new HttpDataSourceException(e, spec, HttpDataSourceException.TYPE_OPEN);
            }
            m_remaining = spec.length != C.LENGTH_UNSET ? spec.length
                    : contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            transferStarted(spec);
            return m_remaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            if (m_remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int max = m_remaining == C.LENGTH_UNSET ? length : (int) Math.min(length, m_remaining);
            try {
                int read = m_stream.read(buffer, offset, max);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (m_remaining != C.LENGTH_UNSET) {
                    m_remaining -= read;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, m_spec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public Uri getUri() {
            return m_response == null ? null : Uri.parse(m_response.request().url().toString());
        }

        @Override
        public void close() {
            if (m_response != null) {
                closeQuietly();
                transferEnded();
            }
        }

        private void closeQuietly() {
            m_response.close();
            m_response = null;
            m_stream = null;
        }

        @Override
        public void setRequestProperty(String name, String value) {
            m_properties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            m_properties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            m_properties.clear();
        }

        @Override
        public int getResponseCode() {
            return m_response == null ? -1 : m_response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return m_response == null ? java.util.Collections.emptyMap() : m_response.headers().toMultimap();
        }
    }
}
