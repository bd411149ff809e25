/*
 * Declares creating an AppLink that shares content, by URL, with a user.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.AppLink;
import oracle.webcenter.sync.data.User;

public interface AppLinkService
{
   AppLink createAppLink(String repositoryId, User shareToUser, String contentIdUrl);
}
