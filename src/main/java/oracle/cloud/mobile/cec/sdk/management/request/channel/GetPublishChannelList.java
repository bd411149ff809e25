/*
 * A paginated, observable request that lists publishing channels and parses each page as a
 * PublishChannelList.
 */
package oracle.cloud.mobile.cec.sdk.management.request.channel;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.channel.PublishChannelList;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

/**
 * Lists publishing channels (GET channels).
 */
public class GetPublishChannelList extends ObservablePaginatedManagementRequest<GetPublishChannelList, PublishChannelList> {
    public GetPublishChannelList(ContentManagementClient client) {
        // Passes the CHANNEL type name and the page class up, so
        // ObservablePaginatedManagementRequest can build the call and parse each page.
        super(client, ContentManagementObject.TypeName.CHANNEL, PublishChannelList.class);
    }
}
