package oracle.cloud.mobile.cec.sdk.management.request.item;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;

/**
 * Asks only for the number of items in review: one item, no links, with the total.
 */
public class GetContentItemsInReviewTotalCount extends GetContentItemsInReview {
    public GetContentItemsInReviewTotalCount(ContentManagementClient client) {
        super(client);
        limit(1);
        linksNone();
    }
}
