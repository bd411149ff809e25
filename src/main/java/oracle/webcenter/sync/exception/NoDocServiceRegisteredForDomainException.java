/*
 * SyncException subtype with no added state; both constructors simply delegate to the matching
 * parent constructor.
 */
package oracle.webcenter.sync.exception;

public class NoDocServiceRegisteredForDomainException extends SyncException {

    private static final long serialVersionUID = 1L;

    public NoDocServiceRegisteredForDomainException() {
    }

    public NoDocServiceRegisteredForDomainException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
