/*
 * A content type held as an AbstractBaseItem with an owner user. As in Channel, equality compares
 * ids alone with StringUtils.equals, so two instances whose ids are both null are equal.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class ContentType extends AbstractBaseItem
{
    private static final long serialVersionUID = 1L;

    private User owner;



    public ContentType()
    {
    }

    public ContentType(final String id, final String guid)
    {
        super(id, guid);
    }

    public ContentType(final String id, final String guid, final String name, final User owner, final User createdBy,
            final Calendar createdDateTime, final User modifiedBy, final Calendar modifiedDateTime)
    {
        // Only id and guid go through the base constructor. The name goes through setName, and the
        // creator and modifier fields are assigned directly on the inherited fields.
        super(id, guid);
        setName(name);
        this.owner = owner;
        this.createdBy = createdBy;
        this.createdTime = createdDateTime;
        this.modifiedBy = modifiedBy;
        this.modifiedTime = modifiedDateTime;
    }

    public User getOwner()
    {
        return owner;
    }
    
    public void setOwner(final User owner)
    {
        this.owner = owner;
    }


    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof ContentType)) return false;
        final ContentType other = (ContentType) obj;
        return StringUtils.equals(getId(), other.getId());
    }
   
}
