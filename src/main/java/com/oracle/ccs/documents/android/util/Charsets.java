package com.oracle.ccs.documents.android.util;

import java.nio.charset.Charset;

/**
 * UTF-8 must be supported by every Java platform, so this lookup does not fail at class load.
 */
public final class Charsets {
    /** UTF-8: eight-bit Unicode Transformation Format. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
