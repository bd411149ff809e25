package oracle.webcenter.sync.data;

/**
 * Link for members of an item: view it online or download it.
 */
public class MemberLink extends SyncDTO implements Link {
    private static final long serialVersionUID = 1L;

    public enum MemberLinkType {
        VIEW_ONLINE,
        DOWNLOAD
    }

    private final MemberLinkType type;
    private final String url;

    public MemberLink(MemberLinkType type, String url) {
        this.type = type;
        this.url = url;
    }

    public MemberLinkType getType() {
        return type;
    }

    @Override
    public String getURL() {
        return url;
    }
}
