package welvatec.core.api.exceptions;

import welvatec.core.exceptions.infos.XExceptionInfo;

/**
 * A call failed on the server; carries the server's error.
 */
public class XAPIException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final XExceptionInfo fInfo;

    public XAPIException(final XExceptionInfo info) {
        super(info == null ? null : info.Message);
        fInfo = info;
    }

    public XExceptionInfo getRemoteExceptionInfo() {
        return fInfo;
    }
}
