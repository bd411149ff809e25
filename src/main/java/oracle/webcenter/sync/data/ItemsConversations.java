/*
 * Groups an item's pinned conversation id, whether that pin is inherited, and the list of member
 * conversations.
 */
package oracle.webcenter.sync.data;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ItemsConversations extends SyncDTO {

	private String pinnedConversationId;
	private boolean isPinnedConvInherited;
	private List<Conversation> memberConversations;

	public ItemsConversations(String pPinnedConversationId, boolean pIsPinnedConvInherited, List<Conversation> pMemConvList) {
		pinnedConversationId = pPinnedConversationId;
		isPinnedConvInherited = pIsPinnedConvInherited;
		memberConversations = pMemConvList;
	}

	public String getPinnedConversationId() {
		return pinnedConversationId;
	}

	public boolean isPinnedConversationInherited() {
		return isPinnedConvInherited;
	}

	public List<Conversation> getMemberConversations() {
		return memberConversations;
	}
	
	/**
	 * True when the pinned id has non-whitespace text or the member list is non-empty. stripToNull
	 * makes a blank id such as "  " count as no pin, and the member list must not be null when
	 * this is called.
	 */
	public boolean hasConversation() {
		return (StringUtils.stripToNull(pinnedConversationId)!=null)||(memberConversations.size()>0);
	}

}
