/*
 * Fetches the system configuration settings as a paginated list. The base request is set up for
 * the SYSTEM object type and parses results into ConfigSettingList. getCall replaces the inherited
 * call with the system API's config-settings endpoint, which takes no filter or paging arguments.
 */
package oracle.cloud.mobile.cec.sdk.management.request.system;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

import retrofit2.Call;

public class GetConfigSettingList extends ObservablePaginatedManagementRequest<GetConfigSettingList, ConfigSettingList> {
    public GetConfigSettingList(ContentManagementClient client) {
        super(client, ContentManagementObject.TypeName.SYSTEM, ConfigSettingList.class);
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return client.getSystemApi().getSystemConfigSettings();
    }
}
