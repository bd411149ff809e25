/*
 * A request that gets one publishing channel by id and reads the reply as a PublishChannel.
 */
package oracle.cloud.mobile.cec.sdk.management.request.channel;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.channel.PublishChannel;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

/**
 * Gets a publishing channel (GET channels/{id}).
 */
public class GetPublishChannel extends GetObjectByIdRequest<PublishChannel> {
    public GetPublishChannel(ContentManagementClient client, String id) {
        // The CHANNEL type name and the PublishChannel class tell GetObjectByIdRequest which
        // object to fetch and how to parse it.
        super(client, ContentManagementObject.TypeName.CHANNEL, PublishChannel.class, id);
    }
}
