/*
 * Copies all character data from a Reader into a Writer in 4096-char chunks and returns the total
 * count. Neither stream is flushed or closed here, so the caller keeps ownership of both.
 */
package com.oracle.ccs.mobile.util;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.logging.Logger;

public final class StreamUtil {

  private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  private static final int DEFAULT_BUFFER_SIZE_LARGE = 1024 * 10;
  private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

  public static long copy(Reader reader, Writer writer)
          throws IOException {
    char[] buffer = new char[DEFAULT_BUFFER_SIZE];
    int bytesRead = -1;
    long totalBytes = 0;
    while (true) {
      bytesRead = reader.read(buffer);
      if (-1 == bytesRead) {
        break;
      }
      writer.write(buffer, 0, bytesRead);
      // Despite the name, this counts characters; the long total cannot overflow the way an int
      // would past 2^31 - 1.
      totalBytes += bytesRead;
    }
    return totalBytes;
  }
}
