/*
 * Filter choices a widget stores by name to narrow its notification list.
 */
package com.oracle.ccs.mobile.android.notification.widget;

public enum NotificationWidgetFilter {
   ALL,
   FLAGS,
   MEMBERSHIP
}
