/*
 * Extends User with the logged-in user's storage quota, quota used, trash size, trash expiration
 * and public-link permission, which are all fixed at construction. Roles and tenant configuration
 * are set afterwards through setters. Enterprise status is worked out from the role string on each
 * call.
 */
package oracle.webcenter.sync.data;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the class to hold information of a logged in user.
 *
 */
public class UserInfo extends User
{
    /**
     * Starts empty, so isEnterpriseUser returns false until roles are set.
     */
    private String userRoles = "";
    /**
     * Stays null until setTenantConfig is called.
     */
    private TenantConfig tenantConfig = null;
    
    private long quota;
    private long quotaUsed;
    private long trashSize;
    private long trashExpiration;
    private boolean allowPublicLinks;
    
    
    public UserInfo(String id, String name, long quota, long quotaUsed, long trashSize, long trashExpiration, boolean allowPublicLinks)
    {
        super(id, name);
        this.quota = quota;
        this.quotaUsed = quotaUsed;
        this.trashSize = trashSize;
        this.trashExpiration = trashExpiration;
        this.allowPublicLinks = allowPublicLinks;
    }

    public UserInfo(String id, String name, long quota, long quotaUsed, long trashSize, boolean allowPublicLinks)
    {
        // Objects built with this form report -1 from getTrashExpiration.
        this(id, name, quota, quotaUsed, trashSize, -1, allowPublicLinks);
    }

    @Override
    public String getResourceType()
    {
        // Returns the same type string for every UserInfo, whatever its id.
        return "User";
    }
    
    @Override
    public void setEmail(String e)
    {
        email = e;
    }

    @Override
    public String getEmail()
    {
        return email;
    }

    public long getQuota() 
    {
        return quota;
    }

    public long getQuotaUsed() 
    {
        return quotaUsed;
    }

    public long getTrashSize() 
    {
        return trashSize;
    }

    public long getTrashExpiration() 
    {
        return trashExpiration;
    }

    public boolean getAllowPublicLinks()
    {
        return allowPublicLinks;
    }


    public void setUserRoles(String userRoles) {
        this.userRoles = userRoles;
    }

    public String getUserRoles() {
        return userRoles;
    }
    
    
    /**
     * Does a substring test on the whole role string, so "Viewer,CECEnterpriseUser" matches;
     * StringUtils.contains returns false for a null role string instead of throwing.
     */
    public boolean isEnterpriseUser() {
        
        // EnterpriseUserRole, CECEnterpriseUser
        return StringUtils.contains(this.userRoles, "EnterpriseUserRole") || StringUtils.contains(this.userRoles, "CECEnterpriseUser");
    }

    public void setTenantConfig(TenantConfig tc)
    {
        this.tenantConfig = tc;
    }

    public TenantConfig getTenantConfig()
    {
        return this.tenantConfig;
    }
}
