/*
 * Declares reading an item's conversations, starting one on an item with a body text, and updating
 * an item's conversation date, which is passed as a string.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.ItemsConversations;

public interface ConversationService {
  ItemsConversations getConversations(String itemId);

  Conversation createConversation(String itemId, String body);

  void updateConversationDate(String itemId, String dateOfUpdate);
}
