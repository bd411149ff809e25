/*
 * Deletes one localization policy by id through the generic delete-by-id request, keyed on the
 * localization policy type name.
 */
package oracle.cloud.mobile.cec.sdk.management.request.localization;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.request.DeleteObjectByIdRequest;

public class DeleteLocalizationPolicy extends DeleteObjectByIdRequest {
    public DeleteLocalizationPolicy(ContentManagementClient apiUtils, String localizationPolicyId) {
        // The id is not checked here, so a null or empty id reaches the base request as given.
        super(apiUtils, ContentManagementObject.TypeName.LOCALIZATION_POLICY, localizationPolicyId);
    }
}
