/*
 * Lists localization policies through the paginated observable request base, keyed on the
 * localization policy type name, with results read as LocalizationPolicyList; the first type
 * argument is this class itself.
 */
package oracle.cloud.mobile.cec.sdk.management.request.localization;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicyList;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.ObservablePaginatedManagementRequest;

public class GetLocalizationPolicyList extends ObservablePaginatedManagementRequest<GetLocalizationPolicyList, LocalizationPolicyList> {
    public GetLocalizationPolicyList(ContentManagementClient apiUtils) {
        super(apiUtils, ContentManagementObject.TypeName.LOCALIZATION_POLICY, LocalizationPolicyList.class);
    }
}
