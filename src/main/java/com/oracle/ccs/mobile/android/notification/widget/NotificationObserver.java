package com.oracle.ccs.mobile.android.notification.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.os.Handler;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Refreshes the list data of every widget under the given component whenever the observed content
 * changes.
 */
class NotificationObserver extends ContentObserver {
   private final AppWidgetManager m_widgetManager;
   private final ComponentName m_componentName;
   
   /**
    * Creates a content observer using the specified handler on the thread it was
    * created.
    *
    * @param handler
    *           The handler to run {@link #onChange} on, or <code>null</code> if none.
    */
   public NotificationObserver(
         final AppWidgetManager widgetManager,
         final ComponentName componentName,
         final Handler handler) {
      super(handler);
      
      m_widgetManager = widgetManager;
      m_componentName = componentName;
   }
   
   @Override
   public void onChange(final boolean selfChange) {
      // When data has changed the full widget will be refreshed
      final int [] appWidgetIds = m_widgetManager.getAppWidgetIds(m_componentName);
      // Leads to onDataSetChanged() on each widget's factory for the list view. selfChange is
      // ignored, and an empty id array just notifies nothing.
      m_widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.osn_listview);
   }
}
