/*
 * Holds a user or group record on top of Resource. The superclass keeps the id and optional parent
 * id, and this class adds email, login name, group origin type, provisioning status and an
 * external flag. Email and login name start as empty strings, and the five-argument constructor
 * replaces them only when non-empty values are passed. The group, stub and IDP checks are worked
 * out on each call from the id prefix, the status string and the origin type.
 */
package oracle.webcenter.sync.data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lightweight object representing a user.
 *
 */
public class User extends Resource
{
	protected static final long serialVersionUID = 1L;

	protected String email = "";
	protected String loginName = "";
	protected String groupOriginType = "";
	protected String provisioningStatus = "";
	protected boolean isExternalUser = false; 

	public User()
	{
		super();
	}

	public User(String id, String name)
	{
		super(id);
		this.setName(name);
	}

	public User(String id, String parentId, String name, String email, String loginName)
	{
		super(id, parentId);
		this.setName(name);
		// A null or empty email is skipped, so the field keeps its empty-string default instead of
		// becoming null.
		if (StringUtils.isNotEmpty(email))
			this.setEmail(email);
		if (StringUtils.isNotEmpty(loginName))
			this.setLoginName(loginName);
	}

	public void setEmail(String e)
	{
		email = e;
	}

	public String getEmail()
	{
		return email;
	}

	public void setLoginName(String l)
	{
		loginName = l;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public boolean isGroup()
	{
		// For groups, the id starts with "G"
		String id = this.getId();
		// The match is case-sensitive, so "G42" counts as a group but "g42" does not; a null id
		// throws NullPointerException.
		return (id.startsWith("G") ? true : false);
	}

	/**
	 * Returns true if this user is an external user.
	 * For groups, it tells is a group is external or not
	 */
	public boolean isExternalUser() 
	{
		return isExternalUser;
	}

	public void setIsExternalUser(boolean to) 
	{
		this.isExternalUser = to;
	}


	public void setGroupOriginType(String groupOriginType) {
		this.groupOriginType = groupOriginType;
	}

	public String getGroupOriginType() {
		return groupOriginType;
	}
	
    public void setProvisioningStatus(String provisioningStatus)
    {
        this.provisioningStatus = provisioningStatus;
    }
    public String getProvisioningStatus()
    {
        return provisioningStatus;
    }
    
    public boolean isStubUser()
    {
        // isStringMatch lower-cases the status before matching, so "Pending" and "PENDING" give
        // true, while an empty or unknown status gives false.
        return (UserProvisioningStatusEnum.pending.isStringMatch(provisioningStatus));
    }

	public boolean isIDCSGroup() 
	{
		// case ignored comparison
		return ("IDP".equalsIgnoreCase(groupOriginType));
	}


}
