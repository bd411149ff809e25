/*
 * Holds an immutable snapshot of an item's status for the current user. The create factory
 * computes every value once, from the item's fFlags bits, its owner, and the parentShared field on
 * the item and on its optional parent. The getters only return stored values. The exceptions are
 * isDirectShareWithMe and getSharingType, which combine sharing with ownership.
 */
package oracle.webcenter.sync.impl;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemStatus;
import oracle.webcenter.sync.data.SharingTypeEnum;
import oracle.webcenter.sync.data.SyncDTO;

final public class ItemStatusImpl extends SyncDTO implements ItemStatus {
  
  private static final long serialVersionUID = 1L;
  
  // -- Instance
  private final boolean         isOwner;
  private final boolean         isAnnotated;
  private final boolean         isAnnotatedLatest;
  private final boolean         isLinked;
  private final boolean         isSynced;
  private final boolean         isShared;
  private final boolean         isDirectShare;
  private final boolean         hasDirectConversation;
  private final boolean         linksDisabledOnItemAndChildren;
  private final boolean         hasExternalUserAccessDisabled;
  
  static ItemStatusImpl create(SyncClientImpl client, IdcDataObjectWrapper wrapper, Item item,
      IdcDataObjectWrapper parentWrapper) {
    // Ownership is decided by the user service comparing the item's owner with the current user.
    boolean isOwnedByMe = client.getUserService().isCurrentUser(item.getOwnedBy());

    // bit masks of the fFlags field
    int fFlags = wrapper.getInteger("fFlags", 0);
    boolean isDirectShare = FFlags.checkAny(fFlags, 8);
    boolean isSynced = FFlags.checkAny(fFlags, 4);
    boolean isLinked = FFlags.checkAny(fFlags, 16);
    // Mask 3 covers two bits, one of which is the mask 2 used for isAnnotatedLatest.
    boolean isAnnotated = FFlags.checkAny(fFlags, 3);
    boolean isAnnotatedLatest = FFlags.checkAny(fFlags, 2);

    // parentWrapper may be null; then only the item's own parentShared field reports inherited
    // sharing. Any item not owned by me is marked shared regardless of flags.
    boolean isShared = isDirectShare;
    
    //Content is shared if a folder in path is shared, or shared directly, or belongs to someone else
    isShared = isShared ||
    		!isOwnedByMe ||
    		wrapper.getBoolean("parentShared", false) ||
    		( parentWrapper != null &&
    			(FFlags.checkAny(parentWrapper.getInteger("fFlags", 0), 8)
    				|| parentWrapper.getBoolean("parentShared", false) ) );
    
    boolean hasDirectConversation = FFlags.checkAny(fFlags, 8192);
    boolean linksDisabledOnItemAndChildren = FFlags.checkAny(fFlags, 256);
    boolean hasExternalUserAccessDisabled = FFlags.checkAny(fFlags, 2097152);
  
    return new ItemStatusImpl(isOwnedByMe, isShared, isDirectShare, isAnnotated, isAnnotatedLatest, isLinked, isSynced, hasDirectConversation, linksDisabledOnItemAndChildren, hasExternalUserAccessDisabled);
  }

  /**
   * Takes every value as given and skips all flag parsing.
   */
  public static ItemStatusImpl createForTest(boolean isOwner, boolean isShared, boolean isDirectShare, boolean isAnnotated, boolean isAnnotatedLatest,
      boolean isLinked, boolean isSynced, boolean hasDirectConversation, boolean linksDisabledOnItemAndChildren, boolean hasExternalUserAccessDisabled) {
    return new ItemStatusImpl(isOwner, isShared, isDirectShare, isAnnotated, isAnnotatedLatest, isLinked, isSynced, hasDirectConversation, linksDisabledOnItemAndChildren, hasExternalUserAccessDisabled);
  }
  
  /**
   * The parameter order differs from the field order, since isShared comes second here. Callers
   * must follow this signature's order.
   */
  ItemStatusImpl(boolean isOwner, boolean isShared, boolean isDirectShare, boolean isAnnotated, boolean isAnnotatedLatest, boolean isLinked, boolean isSynced,
      boolean hasDirectConversation, boolean linksDisabledOnItemAndChildren, boolean hasExternalUserAccessDisabled) {
    super();
    this.isOwner = isOwner;
    this.isAnnotated = isAnnotated;
    this.isAnnotatedLatest = isAnnotatedLatest;
    this.isLinked = isLinked;
    this.isSynced = isSynced;
    this.isShared = isShared;
    this.isDirectShare = isDirectShare;
    this.hasDirectConversation = hasDirectConversation;
    this.linksDisabledOnItemAndChildren = linksDisabledOnItemAndChildren;
    this.hasExternalUserAccessDisabled = hasExternalUserAccessDisabled;
  }

  @Override
  public boolean isOwnedByMe() {
    return isOwner;
  }

  @Override
  public boolean isShared() {
    return isShared;
  }

  @Override
  public boolean isDirectShare() {
    return isDirectShare;
  }

  @Override
  public boolean isDirectShareWithMe() {
    // True only for a direct share on an item owned by someone else.
    return isDirectShare && !isOwnedByMe();
  }

  @Override
  public SharingTypeEnum getSharingType() {
	  // Shared and owned gives SHARED_BY_ME, shared and not owned gives SHARED_WITH_ME, and
	  // unshared stays PRIVATE. Because create marks every item not owned by me as shared, items
	  // built by create are PRIVATE only when owned.
	  SharingTypeEnum ste = SharingTypeEnum.PRIVATE;
	  if( isShared ) {
		  ste = isOwnedByMe() ? SharingTypeEnum.SHARED_BY_ME : SharingTypeEnum.SHARED_WITH_ME;
	  }
	  return ste;
  }

  @Override
  public boolean isAnnotated() {
    return isAnnotated;
  }

  @Override
  public boolean isAnnotatedLatest() {
    return isAnnotatedLatest;
  }

  @Override
  public boolean isSynced() {
    return isSynced;
  }

  @Override
  public boolean isLinked() {
    return isLinked;
  }

  @Override
  public boolean hasDirectConversation() {
    return hasDirectConversation;
  }

  @Override
  public boolean linksDisabledOnItemAndChildren() {
    return linksDisabledOnItemAndChildren;
  }

  @Override
  public boolean hasExternalUserAccessDisabled() {
    return hasExternalUserAccessDisabled;
  }
}
