/*
 * Base class for files and folders synced with the server, holding shared metadata such as owner,
 * capabilities, flags, links and a server timestamp. Subclasses supply the type, the shortcut
 * target and the kind checks. getResolvedId switches a shortcut to its target's id, and
 * getResolvedResourceId caches a ResourceId built from that id. isSame, isSameEitherId and
 * contains compare items by these resolved ids, and canReplace decides between two copies of an
 * item.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import oracle.webcenter.sync.impl.ItemMapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public abstract class Item extends AbstractBaseItem {

	private static final long			serialVersionUID	= 1L;
	public static final String			ITEM_TYPE_FILE				= "file";
	public static final String			ITEM_TYPE_FOLDER			= "folder";
	public static final String			ITEM_TYPE_CONTENT_ITEM		= "content_item";
	public static final String			ITEM_TYPE_ASSET				= "asset";


	private List<MemberLink>			memberLinks;
	/** When this item was mapped from a server response (System.nanoTime); the cache ages entries by it. */
	private final long				retrievedTime = System.nanoTime();
	private String					parentId;
	private User								pseudoOwner;
	private User						ownedBy;
	/**
	 * Defaults to 0; canReplace subtracts the other item's value from this one to decide which
	 * copy is newer.
	 */
	private long						serverTimestamp;
	private String						roleName;
	private boolean						isFavorite;
	private boolean						isShortcut;
	private boolean						isInTrash;
	private boolean						isBrokenShortcut;
	private String						realId;
	private EnumSet<CapabilityEnum>	capabilities;
	private ItemStatus					itemStatus;
	private boolean						hasExternalUserAccess;
	private boolean						parentExternalUsersDisabled;
	private boolean						hasExternalLinks;
	private ResourceId					resolvedResourceId;
	private ResourceId					parentResourceId;
	private String						application;

    private SecurityMetadata			    securityMetadata;
	private String 						tags;
	/**
	 * Read by canReplace and isPartial; the default of 0 counts as partial.
	 */
	private int 						metadataLevel;
    private String                      publicLinkId;
	private long						conversationId;
	private LinkRole 					defaultLinkRole;

	private List<Folder> folderPaths = null;

	private String modifiedByDeviceId = null;


	/**
	 * Both constructors set the same defaults: an empty member-link list, a zero timestamp, all
	 * flags false, and no role, folder paths or device id. They are package-private, so only
	 * classes in this package can call them.
	 */
	Item() {
		this.memberLinks = new ArrayList<MemberLink>();
		this.serverTimestamp = 0L;
		this.roleName = null;
		this.isFavorite =false;
		this.isShortcut = false;
		this.isInTrash = false;
		this.isBrokenShortcut = false;
		this.folderPaths= null;
		this.modifiedByDeviceId = null;
	}

    Item(String id, String name) {
        super(id, name);

        this.memberLinks = new ArrayList<MemberLink>();
        this.serverTimestamp = 0L;
        this.roleName = null;
        this.isFavorite = false;
        this.isShortcut = false;
        this.isInTrash = false;
        this.isBrokenShortcut = false;
        this.folderPaths = null;
        this.modifiedByDeviceId = null;
    }

	/**
	 * Null-safe, so a null type gives false; the literal matches ITEM_TYPE_FOLDER.
	 */
	public static boolean isFolderType(String type) {
		return StringUtils.equals(type, "folder");
	}

	public static boolean isFileType(String type) {
		return StringUtils.equals(type, "file");
	}

	/**
	 * Stores nothing, because the type comes from getType. This method only checks that the
	 * argument equals that type, and Validate.isTrue throws IllegalArgumentException otherwise, so
	 * passing "file" to a Folder fails.
	 */
	public final void setType(String type) {
		Validate.isTrue(StringUtils.equals(this.getType(), type));
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public User getPseudoOwner() {
		return pseudoOwner;
	}

	public void setPseudoOwner(User pseudoOwner) {
    	this.pseudoOwner = pseudoOwner;
	}

	public User getOwnedBy() {
		return ownedBy;
	}

	public void setOwnedBy(User ownedBy) {
    	this.ownedBy = ownedBy;
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean newIsFavorite) {
		isFavorite = newIsFavorite;
	}

	public boolean isShortcut() {
		return isShortcut;
	}

	public void setShortcut(boolean isShortcut) {
		this.isShortcut = isShortcut;
	}

	public boolean isBrokenShortcut() {
		return isBrokenShortcut;
	}

	public void setIsBrokenShortcut(boolean isBrokenShortcut) {
		this.isBrokenShortcut = isBrokenShortcut;
	}

	public abstract Item getTarget();

	public boolean isShownAsShortcut() {
		return isShortcut();
	}

	public long getRetrievedTime() {
		return retrievedTime;
	}

	public SecurityMetadata getSecurityMetadata() {
		return securityMetadata;
	}

	public void setSecurityMetadata(SecurityMetadata securityMetadata) {
		this.securityMetadata = securityMetadata;
	}

	public boolean isInTrash() {
		return isInTrash;
	}

	public void setInTrash(boolean isInTrash) {
		this.isInTrash = isInTrash;
	}

	public String getRealId() {
		return realId;
	}

	public void setRealId(String realId) {
		this.realId = realId;
	}

	public abstract String getType();

	public abstract boolean isFolder();

	public abstract boolean isFile();

	public abstract boolean isCollectionFolder();

	public abstract void setTarget(Item resolvedLink);

	public boolean getCapability(CapabilityEnum c) {
		return (this.capabilities != null) && (this.capabilities.contains(c));
	}

	public EnumSet<CapabilityEnum> getCapabilities() {
		return this.capabilities;
	}

	public void setCapabilities(EnumSet<CapabilityEnum> capSet) {
		this.capabilities = capSet;
	}

	/**
	 * Both methods change in place the set given to setCapabilities, and do nothing while that set
	 * is null.
	 */
	public void removeCapability(CapabilityEnum ce) {
		if (this.capabilities != null) {
			this.capabilities.remove(ce);
		}
	}

	public void addCapability(CapabilityEnum ce) {
		if (this.capabilities != null) {
			this.capabilities.add(ce);
		}
	}

	public List<MemberLink> getMembersLinks() {
		return this.memberLinks;
	}

	public void setMembersLinks(List<MemberLink> memLink) {
		this.memberLinks = memLink;
	}

	public ItemStatus getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(ItemStatus pItemStatus) {
		this.itemStatus = pItemStatus;
	}

	public boolean getHasExternalUserAccess() {
		return this.hasExternalUserAccess;
	}

	public void setHasExternalUserAccess(boolean pHasExternalUserAccess) {
		this.hasExternalUserAccess = pHasExternalUserAccess;
	}

	public boolean getParentExternalUsersDisabled() {
		return this.parentExternalUsersDisabled;
	}

	public void setParentExternalUsersDisabled(boolean pParentExternalUsersDisabled) {
		this.parentExternalUsersDisabled = pParentExternalUsersDisabled;
	}

	public boolean getHasExternalLinks() {
		return this.hasExternalLinks;
	}

	public void setHasExternalLinks(boolean pHasExternalLinks) {
		this.hasExternalLinks = pHasExternalLinks;
	}

	/**
	 * A shortcut with a known target returns the target's id; a non-shortcut, or a shortcut whose
	 * target is still null, returns its own id.
	 */
	public String getResolvedId() {
		if (this.isShortcut() && (this.getTarget() != null)) {
			return this.getTarget().getId();
		}
		return this.getId();
	}

	/**
	 * Computed once and cached. When the resolved id equals the item's own id, the item's
	 * ResourceId is reused; otherwise a new one is built from the server account and the target
	 * id. Because of the cache, setting the target after the first call does not change the
	 * result.
	 */
	public ResourceId getResolvedResourceId() {
		if (this.resolvedResourceId == null) {
			if (this.getId().equals(this.getResolvedId())) {
				this.resolvedResourceId = this.getResourceId();
			} else {
				this.resolvedResourceId = new ResourceId(this.getServerAccountId(), this.getResolvedId());
			}
		}
		return this.resolvedResourceId;
	}

	/**
	 * Built lazily from the server account and the parent id, and returns null while no parent id
	 * exists; once built, it is kept even if setParentId is called later.
	 */
	public ResourceId getParentResourceId() {
		if ((this.parentResourceId == null) & (this.getParentId() != null))
			this.parentResourceId = new ResourceId(this.getServerAccountId(), this.getParentId());
		return this.parentResourceId;
	}

	public void setApplication(String pApplication) {
		this.application = pApplication;
	}

	public String getApplication() {
		return this.application;
	}


	public String getTags() {
		return tags;
	}

	/**
	 * Stores whatever ItemMapper.sortTags returns for the argument, so getTags gives that result
	 * rather than the raw input.
	 */
	public void setTags(String pPropsWrapper) {
		tags = ItemMapper.sortTags(pPropsWrapper);
	}

	public int getMetadataLevel() {
		return this.metadataLevel;
	}

	public void setMetadataLevel(int pMetadataLevel) {
		this.metadataLevel = pMetadataLevel;
	}

	public String getPublicLinkId() {
		return publicLinkId;
	}

	public void setPublicLinkId(String publicLinkId) {
		this.publicLinkId = publicLinkId;
	}

	public long getConversationId() {
		return conversationId;
	}

	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

	public String getModifiedByDeviceId() {
		return this.modifiedByDeviceId;
	}

	public void setModifiedByDeviceId(String modifiedByDeviceId) {
		this.modifiedByDeviceId = modifiedByDeviceId;
	}

	public abstract boolean isSiteFolder();

	public LinkRole getDefaultLinkRole() {
		return this.defaultLinkRole;
	}

	public void setDefaultLinkRole(LinkRole defaultLinkRole) {
		this.defaultLinkRole = defaultLinkRole;
	}

	/**
	 * Checks identity first, then null, then equality of the resolved resource ids, so a shortcut
	 * is compared by its target's id once its target is set.
	 */
	public boolean isSame(Item i) {
		if (this == i)
			return true;
		else if (i == null)
			return false;
		else
			return this.getResolvedResourceId().equals(i.getResolvedResourceId());
	}

	public boolean isSame(ResourceId i) {
		if (i == null)
			return false;
		else
			return getResolvedResourceId().equals(i);
	}

	/**
	 * Accepts a match on either the resolved id or the item's own ResourceId, so a shortcut with a
	 * target matches both ids.
	 */
	public boolean isSameEitherId(ResourceId i) {
		if (i == null)
			return false;
		else
			return getResolvedResourceId().equals(i) || getResourceId().equals(i);
	}

	/**
	 * A linear scan using isSame; returns false when the list or the item is null.
	 */
	public static boolean contains(List<? extends Item> items, Item i) {
		if ((items != null) && (i != null)) {
			for (Item b : items) {
				if (i.isSame(b)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean canFavorite() {
		return !isInTrash();
	}

	public boolean canCopy() {
		return getCapability(CapabilityEnum.COPY);
	}

	public boolean canMove() {
		return getCapability(CapabilityEnum.MOVE);
	}

	/**
	 * Keeps the collection's iteration order, and returns an empty list, never null, for a null
	 * collection.
	 */
	static public List<String> getResolvedIds(Collection<? extends Item> collection) {
		List<String> list = new ArrayList<String>(collection == null ? 0 : collection.size());

		if (collection != null) {
			for (Item item : collection) {
				list.add(item.getResolvedId());
			}
		}
		return list;
	}

	/**
	 * Checks run in this order. A null other is always replaced. Between two files, a higher
	 * revision number on this item wins at once. Otherwise the server timestamps decide, and a tie
	 * goes to this item only if its metadata level is at least the other's. Example: with levels 4
	 * and 2 and equal timestamps, diff is 0 and the result is true; with the levels swapped, the
	 * result is false.
	 */
	public boolean canReplace(Item other) {
		if (other == null) {
			return true;
		}
		if (isFile() && other.isFile()) {
			if (((File) this).getRevisionNumber() > ((File) other).getRevisionNumber()) {
				return true;
			}
		}
		long diff = this.serverTimestamp - other.serverTimestamp;
		return this.getMetadataLevel() >= other.getMetadataLevel() ? diff >= 0 : diff > 0;
	}

	/**
	 * A level below 4 counts as partial, so levels 0 to 3 are partial and 4 or higher is not.
	 */
	public boolean isPartial() {
		return getMetadataLevel() < 4;
	}

}
