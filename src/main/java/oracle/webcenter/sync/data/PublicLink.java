package oracle.webcenter.sync.data;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * A public link of a folder.
 */
public final class PublicLink extends Resource implements Link {
    private static final long serialVersionUID = 1L;

    private Calendar createdTime;
    private String downloadURL;
    private Calendar expirationTime;
    private boolean expired;
    private Calendar modifiedTime;
    private String password;
    private LinkRole role;
    private String viewURL;
    private boolean removeExpiry = false;

    private String targetItemId;
    private PublicLinkScope scope;

    /**
     * This constructor leaves scope and targetItemId null. The two constructors below default
     * scope to Anyone.
     */
    public PublicLink() {
    }

    public PublicLink(String targetItemId) {
        this.targetItemId = targetItemId;
        this.scope = PublicLinkScope.Anyone;
    }

    public PublicLink(String id, String targetItemId) {
        setId(id);
        this.targetItemId = targetItemId;
        this.scope = PublicLinkScope.Anyone;
    }

    public String getTargetItemId() {
        return targetItemId;
    }

    @Override
    public String getURL() {
        return viewURL;
    }

    /**
     * Sets the view URL that getURL returns. The download URL is kept separately.
     */
    public void setUrl(final String viewURL) {
        this.viewURL = viewURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(final String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public LinkRole getRole() {
        return role;
    }

    public void setRole(final LinkRole role) {
        this.role = role;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(final Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public Calendar getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(final Calendar modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Calendar getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(final Calendar expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Flag that indicates if we should remove the expiry date for a public link.
     * This is set to true when we intend to update a pre-existing public link to remove its
     * expiry date, making it never expire. If this flag is false, then updating a public
     * link with a null expiry date has no effect (i.e. is equivalent to not specifying
     * an expiry date)
     *
     * @return if we are intending to remove the expiry date of a public link
     */
    public boolean removeExpiry() {
        return removeExpiry;
    }

    public void setRemoveExpiry(final boolean removeExpiry) {
        this.removeExpiry = removeExpiry;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * A password made only of whitespace counts as no password, although getPassword still returns
     * it unchanged.
     */
    public boolean isPasswordProtected() {
        return StringUtils.stripToNull(getPassword()) != null;
    }

    /**
     * expired is a stored flag set through setExpired. It is not worked out from expirationTime.
     */
    public boolean isExpired() {
        return expired;
    }

    public void setExpired(final boolean expired) {
        this.expired = expired;
    }

    public void setScope(final PublicLinkScope scope) {
        this.scope = scope;
    }

    public PublicLinkScope getScope() {
        return this.scope;
    }
}
