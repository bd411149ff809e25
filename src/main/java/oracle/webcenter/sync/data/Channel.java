/*
 * Describes a channel as an AbstractBaseItem. It adds an access token, site and trash flags, an
 * access type, publish and localization policies, and an allowed-actions string. Identity is by id
 * alone: equals compares only getId, so two channels with the same id but different names are
 * equal.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class Channel extends AbstractBaseItem
{
    private static final long serialVersionUID = 1L;
    
    private ChannelToken token;

    private boolean arIsSiteChannel;
    private ChannelAccessTypeEnum arChannelType;
    private PublishPolicyEnum arPublishPolicy;
    private String arLocalizationPolicy;
    private boolean arIsSiteInTrash;
    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    private String dAllowedActions;



    /**
     * Leaves id, guid and every field unset; they must be filled in through setters.
     */
    public Channel()
    {
    }

    public Channel(final String id, final String guid)
    {
        super(id, guid);
    }

    public Channel(final String id, final String guid, final String name, final User createdBy,
            final Calendar createdDateTime, final User modifiedBy, final Calendar modifiedDateTime)
    {
        // Passes null as the fourth base argument; every other value goes straight to
        // AbstractBaseItem.
        super(id, guid, name, null, createdBy, createdDateTime, modifiedBy, modifiedDateTime);
    }

    public ChannelToken getToken()
    {
        return token;
    }

    public void setToken(final ChannelToken token)
    {
        this.token = token;
    }

    public boolean isSiteChannel()
    {
        return arIsSiteChannel;
    }

    public void setIsSiteChannel(final boolean arIsSiteChannel)
    {
        this.arIsSiteChannel = arIsSiteChannel;
    }

    public ChannelAccessTypeEnum getChannelType()
    {
        return arChannelType;
    }

    public void setChannelType(final ChannelAccessTypeEnum arChannelType)
    {
        this.arChannelType = arChannelType;
    }

    public PublishPolicyEnum getPublishPolicy()
    {
        return arPublishPolicy;
    }

    public void setPublishPolicy(final PublishPolicyEnum arPublishPolicy)
    {
        this.arPublishPolicy = arPublishPolicy;
    }

    public String getLocalizationPolicy()
    {
        return arLocalizationPolicy;
    }

    public void setLocalizationPolicy(final String arLocalizationPolicy)
    {
        this.arLocalizationPolicy = arLocalizationPolicy;
    }

    public boolean isSiteInTrash()
    {
        return arIsSiteInTrash;
    }

    public void setIsSiteInTrash(final boolean arIsSiteInTrash)
    {
        this.arIsSiteInTrash = arIsSiteInTrash;
    }
    
    public String getAllowedActions() {
		return dAllowedActions;
	}

	public void setAllowedActions(String dAllowedActions) {
		this.dAllowedActions = dAllowedActions;
	}

	@Override
    public boolean equals(final Object obj)
    {
        // The instanceof test also rejects null, so equals(null) returns false rather than
        // throwing. A subclass instance with the same id also compares equal.
        if (!(obj instanceof Channel)) return false;
        final Channel other = (Channel) obj;
        // StringUtils.equals treats two null ids as equal, so two channels built with the
        // no-argument constructor compare equal.
        return StringUtils.equals(getId(), other.getId());
    }
}
