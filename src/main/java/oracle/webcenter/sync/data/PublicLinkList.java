package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of public link for a given resource. The list is also
 * providing configuration information for the links
 *
 */
public final class PublicLinkList implements Iterable<PublicLink> {

    /**
     * Null until setLinksConfig is called.
     */
    private LinksConfiguration linksConfig;

    /**
     * Created once and returned directly by getLinks, so callers add and remove links through that
     * list. iterator walks the same list.
     */
    private final List<PublicLink> links = new ArrayList<PublicLink>();

    public List<PublicLink> getLinks() {
        return links;
    }

    @Override
    public Iterator<PublicLink> iterator() {
        return links.iterator();
    }

    public LinksConfiguration getLinksConfig() {
        return this.linksConfig;
    }

    public void setLinksConfig(LinksConfiguration config) {
        this.linksConfig = config;
    }

    /**
     * Class used to represent the configuration settings of a public link
     */
    public static class LinksConfiguration implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The maximum role for public link creation or editing
         */
        private LinkRole maxLinkRole;

        /**
         * The default role for a public link
         */
        private LinkRole defaultLinkRole;

        /**
         * Scope restriction for public links of a resource.
         * If null then not applicable.
         */
        private PublicLinkScope scopeRestriction;

        /**
         * If disclaimer should be displayed at the application side
         */
        private boolean displayDisclaimer = false;

        /**
         * If the custom disclaimer should be displayed at the application side.
         */
        private boolean displayCustomDisclaimer = false;

        private String customDisclaimer;

        /**
         * Maximum life of a public link in seconds from date of creation.
         * if null then not applicable
         */
        private Long maxLinkLife = null;

        private LinkType defaultLinkType;

        /**
         * Public constructor for this class
         *
         * @param maxLinkRole     the maximum link role for this resource
         * @param defaultLinkRole the default link role for this resource
         */
        public LinksConfiguration(LinkRole maxLinkRole, LinkRole defaultLinkRole) {
            // Only the two roles are set here. Scope restriction, max life, custom disclaimer and
            // default link type start null, and both disclaimer flags start false.
            this.maxLinkRole = maxLinkRole;
            this.defaultLinkRole = defaultLinkRole;
        }

        /**
         * Return the maximum link role for the resource associated with this
         * set of link configuration settings
         *
         * @return an instance of LinkRole
         */
        public LinkRole getMaxLinkRole() {
            return maxLinkRole;
        }

        /**
         * Set the maximum link role for the resource associated with this
         * set of link configuration settings
         */
        public void setMaxLinkRole(final LinkRole maxLinkRole) {
            this.maxLinkRole = maxLinkRole;
        }

        /**
         * Return the default link role for the resource associated with this
         * set of link configuration settings
         *
         * @return an instance of LinkRole
         */
        public LinkRole getDefaultLinkRole() {
            return defaultLinkRole;
        }

        /**
         * Set the default link role for the resource associated with this
         * set of link configuration settings
         */
        public void setDefaultLinkRole(final LinkRole defaultLinkRole) {
            this.defaultLinkRole = defaultLinkRole;
        }

        /**
         * Null means no scope restriction applies.
         */
        public PublicLinkScope getScopeRestriction() {
            return this.scopeRestriction;
        }

        public void setScopeRestriction(final PublicLinkScope scopeRestriction) {
            this.scopeRestriction = scopeRestriction;
        }

        public boolean isDisplayDisclaimer() {
            return this.displayDisclaimer;
        }

        public void setDisplayDisclaimer(final boolean displayDisclaimer) {
            this.displayDisclaimer = displayDisclaimer;
        }

        public boolean isDisplayCustomDisclaimer() {
            return this.displayCustomDisclaimer;
        }

        public void setDisplayCustomDisclaimer(final boolean displayCustomDisclaimer) {
            this.displayCustomDisclaimer = displayCustomDisclaimer;
        }

        /**
         * An empty disclaimer still counts as present; only null means none. The
         * displayCustomDisclaimer flag is separate and is not checked here.
         */
        public boolean hasCustomDisclaimer() {
            return (this.customDisclaimer != null);
        }

        public String getCustomDisclaimer() {
            return this.customDisclaimer;
        }

        public void setCustomDisclaimer(final String disclaimer) {
            this.customDisclaimer = disclaimer;
        }

        /**
         * Return the maximum life of a public link in seconds
         * For instance, if this returns 3600 then this means that
         * we can only create (or update) a public link that expires
         * in one hour (or less).
         *
         * @return the maximum lifetime, or null if not applicable
         */
        public Long getMaxLinkLife() {
            // Null means no limit. For example, 604800 limits links to seven days after creation.
            return maxLinkLife;
        }

        /**
         * Set the maximum life of a public link in seconds
         *
         * @param maxLinkLife the maximum lifetime from creation
         */
        public void setMaxLinkLife(final Long maxLinkLife) {
            this.maxLinkLife = maxLinkLife;
        }

        /**
         * The accessor names say DefaultSharedLinkType but read the defaultLinkType field. The
         * value is null until it is set.
         */
        public LinkType getDefaultSharedLinkType() {
            return this.defaultLinkType;
        }

        public void setDefaultSharedLinkType(final LinkType defaultLink) {
            this.defaultLinkType = defaultLink;
        }
    }
}
