/*
 * Creates, edits, deletes and lists the public links of items through content-server services, and
 * turns the returned rows into PublicLink objects. createPublicLink and editPublicLink share
 * addLinkParams for role, scope, expiry and password. createPublicLink and the list call share
 * toPublicLink for the conversion. toPublicLink fills view and download URLs only from templates
 * held by the instance, so initUrlTemplates has to run with the server settings before links are
 * read if they are to carry URLs. Each client failure becomes a sync exception with an error key
 * per operation.
 */
package oracle.webcenter.sync.impl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.PublicLinkService;
import oracle.webcenter.sync.client.ServerInteraction;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.PublicLinkScope;
import oracle.webcenter.sync.rest.UrlBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * Public links of items. Calls: CREATE_SHARED_LINK, EDIT_SHARED_LINK (item or dLinkID, dLinkName,
 * dRoleName, dAssignedUsers = @everybody | @serviceinstance, dExpirationDate (empty removes it),
 * dPassword), DELETE_SHARED_LINK (dLinkID), DELETE_ALL_SHARED_LINKS (item) and GET_SHARED_LINKS
 * (item). Links come back as rows of result set SharedLinks (dLinkID, dLinkName, dRoleName,
 * dAssignedUsers, dExpirationDate, dCreatedDate, dLastModifiedDate, dPassword); the list also reads
 * LocalData dMaxPublicLinkRoleName and fDefaultLinkRole / fInheritedDefaultLinkRole. Link URLs come
 * from the server's URL templates PublicLinkTemplate and PublicLinkDownloadTemplate (placeholder
 * dLinkID).
 */
public class PublicLinkServiceImpl extends BaseService implements PublicLinkService {

    /**
     * View URL template; null until initUrlTemplates finds a non-blank PublicLinkTemplate, and
     * then toPublicLink sets no view URL.
     */
    private String m_viewUrlTemplate;
    private String m_downloadUrlTemplate;

    public PublicLinkServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    /**
     * Takes the link URL templates from the server settings; a missing or blank template leaves
     * links of that kind without URL.
     */
    public void initUrlTemplates(Map<String, String> settings) {
        // Null settings keep the templates already held; non-null settings overwrite both, so a
        // missing key clears its template.
        if (settings != null) {
            m_viewUrlTemplate = StringUtils.stripToNull(settings.get("PublicLinkTemplate"));
            m_downloadUrlTemplate = StringUtils.stripToNull(settings.get("PublicLinkDownloadTemplate"));
        }
    }

    /**
     * The link's URL with the escaped item name as last path segment; null when the link has no URL.
     */
    @Override
    public String appendItemNameToUrl(PublicLink link, String itemName) {
        String url = link.getURL();
        if (url == null || StringUtils.isEmpty(itemName)) {
            return url;
        }
        // Example: URL .../abc plus item name "a b.txt" gives .../abc/ followed by the escaped
        // name; a URL already ending in a slash gets no second slash.
        return (url.endsWith("/") ? url : url + "/") + ItemMapper.escapeItemNameForUrl(itemName);
    }

    @Override
    public PublicLink createPublicLink(PublicLink link, String itemName) {
        try {
            IdcRequestBuilder request = idcPOST("CREATE_SHARED_LINK").param("item", link.getTargetItemId());
            // A blank link name falls back to the item name.
            request.param("dLinkName", StringUtils.defaultIfBlank(link.getName(), itemName));
            addLinkParams(request, link);
            // The new link is read from the first SharedLinks row, or from LocalData when the
            // reply holds no rows.
            return toPublicLink(firstLink(request.executeSimple()), link.getTargetItemId());
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.PUBLIC_LINK_CREATION_ERROR, e);
        }
    }

    @Override
    public void editPublicLink(PublicLink link) {
        try {
            // The link is addressed by its id; a null name sends no dLinkName parameter.
            IdcRequestBuilder request = idcPOST("EDIT_SHARED_LINK").param("dLinkID", link.getId());
            if (link.getName() != null) {
                request.param("dLinkName", link.getName());
            }
            addLinkParams(request, link);
            request.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.PUBLIC_LINK_EDIT_ERROR, e);
        }
    }

    @Override
    public void deletePublicLink(String linkId) {
        try {
            idcPOST("DELETE_SHARED_LINK").param("dLinkID", linkId).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.PUBLIC_LINK_DELETE_ERROR, e);
        }
    }

    @Override
    public void deleteAllPublicLinksForItem(String itemId) {
        try {
            idcPOST("DELETE_ALL_SHARED_LINKS").param("item", itemId).executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.PUBLIC_LINK_DELETE_ALL_ERROR, e);
        }
    }

    @Override
    public PublicLinkList getAllPublicLinksForItem(String itemId, String itemName) {
        try {
            IdcRequestBuilder request = idcGET("GET_SHARED_LINKS").param("item", itemId);
            addPublicLinkParam(request);
            DataBinder binder = request.executeSimple();
            PublicLinkList list = new PublicLinkList();
            // Every row becomes a link of the given item, so all links carry itemId as their
            // target.
            for (DataObject row : IdcUtils.getResultSetRows(binder, SharingFields.SharedLinks)) {
                list.getLinks().add(toPublicLink(new IdcDataObjectWrapper(row), itemId));
            }
            IdcDataObjectWrapper local = new IdcDataObjectWrapper(binder.getLocalData());
            // The maximum role comes from dMaxPublicLinkRoleName; the default role is read with
            // the keys fDefaultLinkRole and fInheritedDefaultLinkRole.
            list.setLinksConfig(new PublicLinkList.LinksConfiguration(LinkRole.parse(local.getString("dMaxPublicLinkRoleName")),
                    LinkRole.parse(local.getString(SharingFields.fDefaultLinkRole, SharingFields.fInheritedDefaultLinkRole))));
            // no restriction: every scope from the widest (Anyone) on is offered
            list.getLinksConfig().setScopeRestriction(PublicLinkScope.Anyone);
            return list;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException(SyncServerErrors.PUBLIC_LINK_GET_ALL_ERROR, e);
        }
    }

    /**
     * All roles, from the highest down (the app keeps those from a link's maximum role on).
     */
    @Override
    @ServerInteraction(mode = ServerInteraction.Mode.LOCAL)
    public List<LinkRole> getAvailablePublicLinkRoles() {
        // A fixed list built without a server call, in line with the LOCAL interaction mode.
        return Arrays.asList(LinkRole.Contributor, LinkRole.Downloader, LinkRole.Viewer);
    }

    private void addLinkParams(IdcRequestBuilder request, PublicLink link) {
        // A null role sends no dRoleName; otherwise the lowercased name, e.g. Viewer becomes
        // viewer.
        if (link.getRole() != null) {
            request.param(SharingFields.dRoleName, link.getRole().name().toLowerCase(Locale.US));
        }
        // The scope is always sent: ServiceUsers maps to the service-users value, and every other
        // scope, null included, to public access.
        request.param(SharingFields.dAssignedUsers, link.getScope() == PublicLinkScope.ServiceUsers
                ? SharingFields.PUBLIC_LINK_SCOPE_SERVICE_USERS : SharingFields.PUBLIC_LINK_SCOPE_PUBLIC_ACCESS);
        // Removing the expiry wins over any expiration time and sends an empty dExpirationDate.
        if (link.removeExpiry()) {
            request.param(SharingFields.dExpirationDate, "");
        } else if (link.getExpirationTime() != null) {
            request.param(SharingFields.dExpirationDate, link.getExpirationTime());
        }
        if (link.getPassword() != null) {
            request.param(SharingFields.dPassword, link.getPassword());
        }
    }

    private static IdcDataObjectWrapper firstLink(DataBinder binder) {
        List<DataObject> rows = IdcUtils.getResultSetRows(binder, SharingFields.SharedLinks);
        // Create replies may carry the link fields in LocalData rather than in a result set, so
        // that is the fallback.
        return new IdcDataObjectWrapper(rows.isEmpty() ? binder.getLocalData() : rows.get(0));
    }

    private PublicLink toPublicLink(IdcDataObjectWrapper data, String itemId) {
        String linkId = data.getString(SharingFields.dLinkID);
        PublicLink link = new PublicLink(linkId, itemId);
        link.setSource(syncClient);
        link.setName(data.getString(SharingFields.dLinkName));
        link.setRole(LinkRole.parse(data.getString(SharingFields.dRoleName)));
        // Any dAssignedUsers value other than the service-users value reads as Anyone.
        link.setScope(SharingFields.PUBLIC_LINK_SCOPE_SERVICE_USERS.equals(data.getString(SharingFields.dAssignedUsers))
                ? PublicLinkScope.ServiceUsers : PublicLinkScope.Anyone);
        link.setCreatedTime(data.getCalendar(SharingFields.dCreatedDate));
        link.setModifiedTime(data.getCalendar(SharingFields.dLastModifiedDate));
        Calendar expiration = data.getCalendar(SharingFields.dExpirationDate);
        link.setExpirationTime(expiration);
        // Expired is judged against the current time at conversion; a link without expiry is never
        // marked expired.
        link.setExpired(expiration != null && expiration.before(Calendar.getInstance()));
        link.setPassword(data.getString(SharingFields.dPassword));
        // The link id fills the dLinkID placeholder of the template; without a template or an id
        // the view URL stays unset.
        if (m_viewUrlTemplate != null && linkId != null) {
            link.setUrl(UrlBuilder.forUrlTemplate(m_viewUrlTemplate).param(SharingFields.dLinkID, linkId).build(syncClient));
        }
        if (m_downloadUrlTemplate != null && linkId != null) {
            link.setDownloadURL(UrlBuilder.forUrlTemplate(m_downloadUrlTemplate).param(SharingFields.dLinkID, linkId).build(syncClient));
        }
        return link;
    }
}
