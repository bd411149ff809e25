/*
 * Carries one conversation tied to a server account, holding either its connection details (uri
 * and access token) or its post and audit metadata, depending on which constructor built it.
 * Fields the chosen constructor skips stay null; uri and access token have no setters, so only the
 * first constructor can fill them. The item id is turned on demand into a cached ResourceId, and
 * capabilities are checked by set membership.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;
import java.util.EnumSet;

/**
 * Represents a Conversation.
 * 
 */
public class Conversation extends Resource {

    /**
     * Null until the first getItemResourceId call builds it.
     */
    private ResourceId itemResourceId;
    private String uri;
    private String accessToken;
    private String itemId;
    private String lastPost;
    private User creator;
    private Calendar createDate;
    private User lastModifier;
    private Calendar lastModifiedDate;
    private EnumSet<CapabilityEnum> capabilities;

    /**
     * Leaves lastPost, creator, both dates and capabilities null, so getCapability returns false
     * for every capability on an instance built this way.
     */
    public Conversation(String serverAccountId, String id, String name, String uri, String accessToken, String itemId)
    {
        super(serverAccountId, id);
        setName(name);
        this.uri = uri;
        this.accessToken = accessToken;
        this.itemId = itemId;
    }

    /**
     * Leaves uri and accessToken null; the capabilities set is stored as given, not copied.
     */
    public Conversation(String serverAccountId, String id, String name, String lastPost, String itemId,
            User creator, Calendar createDate, User lastModifier, Calendar lastModifiedDate,
            EnumSet<CapabilityEnum> capabilities)
    {
        super(serverAccountId, id);
        setName(name);
        this.lastPost = lastPost;
        this.itemId = itemId;
        this.creator = creator;
        this.createDate = createDate;
        this.lastModifier = lastModifier;
        this.lastModifiedDate = lastModifiedDate;
        this.capabilities = capabilities;
    }

    public String getUri() {
        return uri;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLastPost() {
        return lastPost;
    }

    public void setLastPost(String lastPost) {
        this.lastPost = lastPost;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public Calendar getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Calendar createDate) {
        this.createDate = createDate;
    }

    public User getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(User lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Calendar getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Calendar lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getItemId() {
        return itemId;
    }

    public ResourceId getItemResourceId() {
        // Built once from the account id and the item id current at the first call; a later
        // setItemId does not rebuild it.
        if (itemResourceId == null) {
            itemResourceId = new ResourceId(getServerAccountId(), getItemId());
        }
        return itemResourceId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean getCapability(CapabilityEnum capability) {
        // A null set, as left by the first constructor, grants no capability.
        if (capabilities == null) {
            return false;
        }
        return capabilities.contains(capability);
    }
}
