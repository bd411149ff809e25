/*
 * Read-only view of an item's status flags and sharing type; Item holds one through setItemStatus,
 * and each implementation decides how the flags are computed.
 */
package oracle.webcenter.sync.data;

public interface ItemStatus {
	public boolean isLinked();
	public boolean isAnnotated();
	public boolean isAnnotatedLatest();
	public boolean isSynced();
	public boolean isShared();
	public boolean isDirectShareWithMe();
	public boolean isDirectShare();
	public boolean isOwnedByMe();
	public boolean linksDisabledOnItemAndChildren();      
	public boolean hasExternalUserAccessDisabled(); 
	public boolean hasDirectConversation(); 	
	public SharingTypeEnum getSharingType();
}
