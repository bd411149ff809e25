/*
 * A paginated list whose elements are decoded one by one as LocalizationPolicy with the gson() of
 * the base response class.
 */
package oracle.cloud.mobile.cec.sdk.management.localization;

import com.google.gson.JsonElement;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;

public class LocalizationPolicyList extends PaginatedListResponse<LocalizationPolicy> {
    @Override
    protected LocalizationPolicy deserializeObj(JsonElement object) {
        return gson().fromJson(object, LocalizationPolicy.class);
    }
}
