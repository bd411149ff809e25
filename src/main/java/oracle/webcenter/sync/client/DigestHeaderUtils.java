/*
 * Converts between a Digest and the HTTP headers that carry it. setHeaders writes the size, hash
 * type and hex hash onto an outgoing request. createFromResponse rebuilds a Digest from a
 * response, or returns null when the type or hash header is absent.
 */
package oracle.webcenter.sync.client;

import oracle.stellent.ridc.protocol.ServiceResponse;
import oracle.webcenter.sync.data.Digest;
import oracle.webcenter.sync.impl.IdcRequestBuilder;

public final class DigestHeaderUtils {
  public static void setHeaders(IdcRequestBuilder request, Digest digest) {
    // A null digest adds no headers at all.
    if (digest == null) {
      return;
    }

    long size = digest.getSize();
    // The size header is always sent for a non-null digest, even when the type or data is missing.
    request.header("DocsDataSize", Long.toString(size));

    if (digest.getType() != null) {
      request.header("DocsHashType", digest.getType());
    }

    if (digest.getData() != null) {
      request.header("DocsDataHash", Hex.toHexString(digest.getData()));
    }
  }

  public static Digest createFromResponse(ServiceResponse response) {
    String hashType  = response.getHeader("DocsHashType");
    // The literal string "null" counts as empty, just like null or "".
    if (isEmpty(hashType)) {
      return null;
    }

    String dataHex = response.getHeader("DocsDataHash");
    if (isEmpty(dataHex)) {
      return null;
    }

    // The size comes from Content-Length, not from a digest header. A missing or unparsable value
    // such as "12a" becomes -1.
    String dataSize = response.getHeader("Content-Length");
    long dataLength;
    if (!isEmpty(dataSize)) {
      try {
        dataLength = Long.parseLong(dataSize);
      }
      catch (NumberFormatException e) {
        dataLength = -1;
      }
    }
    else {
      dataLength = -1;
    }

    byte[] dataBytes = Hex.toBytes(dataHex);
    return new Digest(hashType, dataBytes, dataLength);
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty() || value.equals("null");
  }
}
