/*
 * A paginated list whose elements are decoded one by one as PublishChannel with the gson() of the
 * base response class.
 */
package oracle.cloud.mobile.cec.sdk.management.model.channel;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class PublishChannelList extends PaginatedListResponse<PublishChannel> {
    @Override
    protected PublishChannel deserializeObj(JsonElement object) {
        return gson().fromJson(object, PublishChannel.class);
    }
}
