/*
 * Creates a localization policy by passing the policy object and its class to the shared
 * create-request base.
 */
package oracle.cloud.mobile.cec.sdk.management.request.localization;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicy;
import oracle.cloud.mobile.cec.sdk.management.request.CreateObjectRequest;

public class CreateLocalizationPolicy extends CreateObjectRequest<LocalizationPolicy> {
    public CreateLocalizationPolicy(ContentManagementClient apiUtils, LocalizationPolicy localizationPolicy) {
        // The trailing false is a flag of CreateObjectRequest, and its effect is set there, not
        // here.
        super(apiUtils, LocalizationPolicy.class, localizationPolicy, false);
    }
}
