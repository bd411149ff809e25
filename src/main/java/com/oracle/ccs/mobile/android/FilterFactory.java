package com.oracle.ccs.mobile.android;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationFilterCache;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationTypeCache;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import welvatec.core.id.XObjectID;

/**
 * Utility class for getting the filters.
 */
public final class FilterFactory {

  /**
   * Cache to retrieve preferred filters info.
   */
  private static final ConversationFilterCache s_conversationFilterCache = ConversationFilterCache.instanceOf();

  /**
   * Cache to retrieve conversation type.
   */
  private static final ConversationTypeCache s_conversationTypeCache = ConversationTypeCache.instanceOf();

  /**
   * Cache to retrieve conversations.
   */
  private static final ConversationCache s_conversationCache = ConversationCache.instanceOf();

  /**
   * Constructs the filter factory instance.
   */
  private FilterFactory() {}

  /**
   * Retrieves the filters to populate the tab/filter bar.
   *
   * @param containerId The unique id of the parent / owning / bounding object
   *                    in which the filter list view contains content.
   *
   * @return The list of filter tabs.
   */
  public static List<ListViewFilter> getFilters(final long containerId) {
    // ID 0 means no container, so no filters.
    if (0L == containerId) {
      return new ArrayList<>();
    }

    ConversationTypeCache.ConversationData typeData = s_conversationTypeCache.get
                                                      (XObjectID.valueOf(containerId));

    Conversation conversation = s_conversationCache.get(containerId);

    // The container type comes from the type cache first, then from the cached conversation, and
    // finally falls back to CONVERSATION.
    ObjectType containerType = (typeData != null)
                               ? typeData.ConversationType : null;

    if ((containerType == null) && (conversation != null)) {
      containerType = conversation.getObjectType();
    }

    return getFilters(containerId, (containerType == null)
            ? ObjectType.CONVERSATION : containerType);

  }

  /**
   * Retrieve filters for the specified container.
   *
   * @param containerId   The unique id of the parent / owning / bounding object
   *                      in which the filter list view contains content.
   * @param containerType The type of the parent container.
   *
   * @return The list of filter tabs.
   */
  public static List<ListViewFilter> getFilters(final long containerId,
                                                final ObjectType containerType) {
    // Raw cast: the cache's elements are assumed to be ListViewFilter, and that assumption is
    // checked only when the loop reads them.
    List<ListViewFilter> preferredFilters = (List) s_conversationFilterCache
            .get(containerId);

    // If we have preferred filters to show, send that.
    if ((preferredFilters != null) && (preferredFilters.size() > 0)) {
      List<ListViewFilter> filters = new ArrayList<>(10);

      for (ListViewFilter filter : preferredFilters) {
        // Each preferred filter is rebuilt from its id and title only, with null as the third
        // argument, so cached instances are not returned.
        filters.add(new ListViewFilter(filter.getId(), filter.getTitle(), null));
      }

      return filters;
    }

    // Use the default filters for the container.
    final boolean isWidget = s_conversationTypeCache
            .isWidget(XObjectID.valueOf(containerId));
    return getDefaultFilters(containerType, isWidget);
  }

  /**
   * Gets The default list of filter tabs for the specified object type.
   *
   * @param containerType The object type for which we want to get filter tabs.
   * @param isWidget      True if the container is a live link widget.
   *
   * @return The default filters for the given object type.
   */
  public static List<ListViewFilter> getDefaultFilters(
          final ObjectType containerType,
          final boolean isWidget) {
    List<ListViewFilter> filters = new ArrayList<>(10);

    // A null type yields an empty list.
    if (null == containerType) {
      return filters;
    }

    switch (containerType) {
      case CONVERSATION:
        // Conversations, First Tab will always be the generic 'Content' filter.
        filters.add(new ListViewFilter(R.id.osn_tab_conversation_posts,
                                       R.string.tabbar_tab_conversation_posts));
        break;
      // GROUP and USER both get only the profile tab.
      case GROUP:
        filters.add(new ListViewFilter(R.id.osn_tab_person_profile,
                                       R.string.tabbar_tab_profile));
        break;
      case USER:
        filters.add(new ListViewFilter(R.id.osn_tab_person_profile,
                                       R.string.tabbar_tab_profile));
        break;
      // Other container types get no default filters.
      default:
        break;
    }

    return filters;
  }

} // end class FilterFactory
