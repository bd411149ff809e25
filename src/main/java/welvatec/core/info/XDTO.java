package welvatec.core.info;

import java.io.Serializable;

/**
 * Base of every data object sent to or received from the server. On the wire, an object whose
 * declared type is a base class carries {@code "_class"} with its simple class name.
 */
public class XDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
