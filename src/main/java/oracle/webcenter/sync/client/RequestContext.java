package oracle.webcenter.sync.client;

import java.io.Serializable;

import oracle.webcenter.sync.data.ResourceId;

/**
 * Context of the calls a thread makes: the account, and the public link (id, access code,
 * redirects) through which the item is reached. Services add the link to their requests while a
 * context is current on the thread.
 */
public class RequestContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> s_current = new ThreadLocal<>();

    public final String serverAccountId;
    public final String publicLinkId;
    public final String publicLinkAccessCode;
    public final ResourceId resourceId;
    public final boolean allowRedirects;

    public RequestContext(String serverAccountId, String publicLinkId, String publicLinkAccessCode, ResourceId resourceId) {
        this(serverAccountId, publicLinkId, publicLinkAccessCode, resourceId, false);
    }

    public RequestContext(String serverAccountId, String publicLinkId, String publicLinkAccessCode, ResourceId resourceId, boolean allowRedirects) {
        this.serverAccountId = serverAccountId;
        this.publicLinkId = publicLinkId;
        this.publicLinkAccessCode = publicLinkAccessCode;
        this.resourceId = resourceId;
        this.allowRedirects = allowRedirects;
    }

    public static RequestContext getCurrent() {
        return s_current.get();
    }

    public static void setCurrent(RequestContext context) {
        s_current.set(context);
    }

    public static void clearCurrent() {
        s_current.remove();
    }
}
