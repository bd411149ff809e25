/*
 * The typed readers parse the value from this object or, failing that, from the shared defaults.
 * Each typed reader goes through trimmed, which throws when the key has no value in either place.
 */
package welvatec.core.properties;

import java.util.Properties;

/**
 * Typed configuration lookup over defaults plus the values given at start-up. Sizes may end in
 * k/m (KiB/MiB), durations in ms/s/m (default milliseconds).
 */
public class XProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and filled once in the static block. put and putAll on an instance
     * never change it.
     */
    private static final Properties sDefaults = new Properties();

    static {
        sDefaults.setProperty("welvatec.core.api.connect.limit", "10");
        sDefaults.setProperty("welvatec.http.max.connections.per.host", "20");
        sDefaults.setProperty("welvatec.http.max.total.connections", "20");
        sDefaults.setProperty("welvatec.http.protocol.content-charset", "UTF-8");
        sDefaults.setProperty("welvatec.http.protocol.user-agent", "Welvatec-Java-Client");
        sDefaults.setProperty("welvatec.http.protocol.use-expect-continue", "false");
        sDefaults.setProperty("welvatec.http.protocol.socket-buffer-size", "8k");
        sDefaults.setProperty("welvatec.http.protocol.tcp-no-delay", "true");
        sDefaults.setProperty("welvatec.http.protocol.so-timeout", "120s");
        sDefaults.setProperty("welvatec.http.protocol.connection-timeout", "30s");
        sDefaults.setProperty("welvatec.http.ssl.enable.self.signed.certificates", "false");
    }

    public XProperties() {
        // Passing the defaults to the superclass makes getProperty fall back to them when this
        // object lacks the key.
        super(sDefaults);
    }

    public String getString(final String key) {
        return getProperty(key);
    }

    public boolean getBoolean(final String key) {
        return Boolean.parseBoolean(trimmed(key));
    }

    public int getInteger(final String key) {
        return Integer.parseInt(trimmed(key));
    }

    /**
     * "8k" gives 8 * 1024 = 8192, and "2 M" is lowercased and trimmed to 2 * 1048576. Here "m"
     * means MiB.
     */
    public int getSize(final String key) {
        final String value = trimmed(key).toLowerCase();
        if (value.endsWith("k")) {
            return Integer.parseInt(value.substring(0, value.length() - 1).trim()) * 1024;
        }
        if (value.endsWith("m")) {
            return Integer.parseInt(value.substring(0, value.length() - 1).trim()) * 1024 * 1024;
        }
        return Integer.parseInt(value);
    }

    public int getMilliseconds(final String key) {
        final String value = trimmed(key).toLowerCase();
        // "ms" is tested before "s" and "m" because "500ms" also ends in "s" and in "m". For
        // example "120s" gives 120000, while "500ms" gives 500.
        if (value.endsWith("ms")) {
            return Integer.parseInt(value.substring(0, value.length() - 2).trim());
        }
        if (value.endsWith("s")) {
            return Integer.parseInt(value.substring(0, value.length() - 1).trim()) * 1000;
        }
        // Here "m" means minutes: "2m" gives 120000.
        if (value.endsWith("m")) {
            return Integer.parseInt(value.substring(0, value.length() - 1).trim()) * 60000;
        }
        return Integer.parseInt(value);
    }

    private String trimmed(final String key) {
        final String value = getProperty(key);
        // A missing key throws rather than reading as false or zero.
        if (value == null) {
            throw new IllegalArgumentException("No property " + key);
        }
        return value.trim();
    }
}
