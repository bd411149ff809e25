package oracle.webcenter.sync.data;

import java.io.Serializable;

/**
 * Base of the serializable data objects the client hands out.
 */
public class SyncDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
