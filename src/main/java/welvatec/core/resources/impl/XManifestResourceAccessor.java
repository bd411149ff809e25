package welvatec.core.resources.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a manifest (properties format) from the class path; a missing resource gives no properties.
 */
public class XManifestResourceAccessor {

    private final String fPath;

    public XManifestResourceAccessor(final String path) {
        fPath = path;
    }

    public Properties getProperties() throws IOException {
        final Properties properties = new Properties();
        final InputStream in = XManifestResourceAccessor.class.getResourceAsStream(fPath);
        if (in != null) {
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        return properties;
    }
}
