/*
 * Declares the notification calls. They fetch server info, and a client connection or an access
 * token for a device GUID. They also create an anchor from a date, read it from or replace it in a
 * URI, and test it against a request date.
 */
package oracle.webcenter.sync.client;

import java.net.URI;
import java.util.Date;
import oracle.webcenter.sync.data.NotificationAccessToken;
import oracle.webcenter.sync.data.NotificationConnection;
import oracle.webcenter.sync.data.NotificationServerInfo;

public interface NotificationService {

    NotificationServerInfo getNotificationServerInfo();

    NotificationConnection createClientConnection(String deviceGUID);

    String getNotificationAccessToken(String deviceGUID);

    NotificationAccessToken getNotificationAccessTokenInfo(String deviceGUID);

    boolean isAnchorTooOld(URI anchor, Date requestDate);

    URI replaceAnchor(URI uri, Date toWhen);

    String createAnchor(Date when);

    String getAnchor(URI uri);
}
