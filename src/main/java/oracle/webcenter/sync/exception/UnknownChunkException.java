/*
 * Invalid request about an unknown chunk. The chunk identifier is read from the first error key
 * parameter of the RIDC ServiceException cause.
 */
package oracle.webcenter.sync.exception;

import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.impl.IdcExceptionMapper;

public class UnknownChunkException extends InvalidRequestException {

  private static final long serialVersionUID = 1L;

  public UnknownChunkException() {
  }

  public UnknownChunkException(Throwable cause) {
    super(cause);
  }

  public UnknownChunkException(String msg, Throwable t) {
    super(msg, t);
  }

  public String getChunkIdentifier() {
    // The cause is expected to be a ServiceException or null. Null gives an empty identifier
    // rather than null.
    ServiceException serviceException = (ServiceException) getCause();
    if (serviceException == null) {
      return "";
    }
    IdcExceptionMapper.ErrorDetails errorDetails = new IdcExceptionMapper.ErrorDetails(serviceException);
    // With no error key parameters there is no chunk id to report, so "" is returned.
    if (errorDetails.getErrorKeyParams().length == 0) {
      return "";
    }
    // First argument is the chunk id
    return errorDetails.getErrorKeyParams()[0];
  }
}
