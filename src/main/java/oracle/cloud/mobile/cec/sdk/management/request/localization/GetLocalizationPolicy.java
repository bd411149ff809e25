/*
 * Fetches one localization policy by id through the generic get-by-id request, supplying the
 * localization policy type name and LocalizationPolicy as the class to produce.
 */
package oracle.cloud.mobile.cec.sdk.management.request.localization;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicy;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;

public class GetLocalizationPolicy extends GetObjectByIdRequest<LocalizationPolicy> {
    public GetLocalizationPolicy(ContentManagementClient apiUtils, String localizationPolicyId) {
        // The id is not checked here and goes to the base request as given.
        super(apiUtils, ContentManagementObject.TypeName.LOCALIZATION_POLICY, LocalizationPolicy.class, localizationPolicyId);
    }
}
