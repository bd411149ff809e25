package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;

/**
 * Public links to items: create, edit, delete, list, and the roles a link may carry.
 */
public interface PublicLinkService {

    String appendItemNameToUrl(PublicLink link, String itemName);

    PublicLink createPublicLink(PublicLink link, String itemName);

    void deleteAllPublicLinksForItem(String itemId);

    void deletePublicLink(String linkId);

    void editPublicLink(PublicLink link);

    PublicLinkList getAllPublicLinksForItem(String itemId, String itemName);

    List<LinkRole> getAvailablePublicLinkRoles();
}
