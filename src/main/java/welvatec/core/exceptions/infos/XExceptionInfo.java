package welvatec.core.exceptions.infos;

import java.util.Date;

import welvatec.core.info.XDTO;

/**
 * A server-side error, returned in place of a call's result ({@code "_class":"XExceptionInfo"}).
 */
public class XExceptionInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public Date Date;
    public String ExceptionClass;
    public String Message;
    public String ResourceID;
    public String StackTrace;

    @Override
    public String toString() {
        return ExceptionClass + ": " + Message + " (" + ResourceID + ")";
    }
}
