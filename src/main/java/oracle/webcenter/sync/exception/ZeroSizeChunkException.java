/*
 * Invalid request raised for a chunk of zero size.
 */
package oracle.webcenter.sync.exception;

public class ZeroSizeChunkException extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  public ZeroSizeChunkException() {
  }

  public ZeroSizeChunkException(Throwable cause) {
    super(cause);
  }

  public ZeroSizeChunkException(String msg, Throwable t) {
    super(msg, t);
  }
}
