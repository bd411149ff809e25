/*
 * One page of an item's activity history: the activities, the count reported for the page, whether
 * more exist, and the overall total, all fixed at construction. The constructor copies the given
 * collection into a new ArrayList, so later changes to the caller's collection do not reach this
 * object. getActivities returns that copied list itself. Activity is one logged event whose fields
 * are public and final.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A page of an item's activity history.
 */
public class ActivityHistory extends SyncDTO {
    private static final long serialVersionUID = 1L;

    private final List<Activity> activities;
    /**
     * This count is taken as given rather than computed from activities.size(), so it can differ
     * from the list length.
     */
    private final int numActivities;
    private final boolean hasMoreActivities;
    /**
     * The total across all pages, unlike numActivities, which describes this page.
     */
    private final int totalActivityCount;

    public ActivityHistory(Collection<Activity> activities, int numActivities, boolean hasMoreActivities, int totalActivityCount) {
        // A null collection throws NullPointerException here, because the ArrayList copy
        // constructor reads it.
        this.activities = new ArrayList<>(activities);
        this.numActivities = numActivities;
        this.hasMoreActivities = hasMoreActivities;
        this.totalActivityCount = totalActivityCount;
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public int getNumActivities() {
        return numActivities;
    }

    public boolean hasMoreActivities() {
        return hasMoreActivities;
    }

    public int getTotalActivityCount() {
        return totalActivityCount;
    }

    /**
     * One logged activity on an item.
     */
    public static class Activity extends SyncDTO {
        private static final long serialVersionUID = 1L;

        public final String activityType;
        public final Date timestamp;
        public final String userName;
        public final String itemGUID;
        public final String revLabel;
        public final long statusCode;
        public final String statusMessage;
        public final String refererURL;
        public final String clientIP;
        public final String objectName;
        public final String userFullName;

        /**
         * Each argument is stored exactly as given. The Date is kept by reference, so a caller
         * that mutates it changes this record.
         */
        public Activity(String activityType, Date timestamp, String userName, String itemGUID, String revLabel, long statusCode,
                        String statusMessage, String refererURL, String clientIP, String objectName, String userFullName) {
            this.activityType = activityType;
            this.timestamp = timestamp;
            this.userName = userName;
            this.itemGUID = itemGUID;
            this.revLabel = revLabel;
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.refererURL = refererURL;
            this.clientIP = clientIP;
            this.objectName = objectName;
            this.userFullName = userFullName;
        }
    }
}
