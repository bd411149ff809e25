/*
 * Adds a description and the creating and modifying users and times to Resource. The full
 * constructor sets the name through Resource's setName and assigns the other values directly. The
 * two-argument constructor leaves these fields null, and the no-argument constructor also leaves
 * account and id to Resource. Fields are protected and have public setters, so subclasses and
 * callers can change any of them after construction.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

/**
 * Common base of items, channels, repositories, content types and asset collections: a resource
 * with a description and who created and last modified it when.
 */
public abstract class AbstractBaseItem extends Resource {
    private static final long serialVersionUID = 1L;

    protected String description;
    protected User createdBy;
    protected Calendar createdTime;
    protected User modifiedBy;
    protected Calendar modifiedTime;

    /**
     * Gives subclasses an empty instance to fill through the setters.
     */
    protected AbstractBaseItem() {
    }

    protected AbstractBaseItem(String serverAccountId, String id) {
        super(serverAccountId, id);
    }

    protected AbstractBaseItem(String serverAccountId, String id, String name, String description, User createdBy,
                               Calendar createdTime, User modifiedBy, Calendar modifiedTime) {
        super(serverAccountId, id);
        // The name is held by Resource, so it is set through the inherited setter rather than a
        // field in this class.
        setName(name);
        this.description = description;
        this.createdBy = createdBy;
        this.createdTime = createdTime;
        this.modifiedBy = modifiedBy;
        this.modifiedTime = modifiedTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public User getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(User modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Calendar getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Calendar modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
