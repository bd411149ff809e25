package oracle.webcenter.sync.data;

/**
 * Who may open a public link: anyone with the link, or only registered users of the service.
 */
public enum PublicLinkScope {
    Anyone,
    ServiceUsers
}
