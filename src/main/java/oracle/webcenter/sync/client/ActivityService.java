/*
 * Contract for logging an activity against an item and for reading that item's activity history in
 * rows.
 */
package oracle.webcenter.sync.client;

import java.util.Date;
import oracle.webcenter.sync.data.ActivityHistory;

public interface ActivityService {

    void log(String id, String activityType, Date date, String clientIp, String dRevLabel);

    /**
     * The longer overload also records the status code and message, a referer URL and an object
     * name.
     */
    void log(String id, String activityType, Date date, String clientIp, String dRevLabel, Integer statusCode, String statusMessage, String refererURL, String objectName);

    ActivityHistory getHistory(String id, String activityTypes, Integer startRow, Integer count, String sortField, String sortOrder);
}
