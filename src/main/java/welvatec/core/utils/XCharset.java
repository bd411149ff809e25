/*
 * Holds the JDK's UTF-8 charset as a constant under the SDK's own name. The class cannot be
 * instantiated.
 */
package welvatec.core.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Charsets.
 */
@XDisallowInstantiation
public final class XCharset {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private XCharset() {
    }
}
