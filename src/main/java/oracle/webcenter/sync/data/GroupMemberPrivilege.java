/*
 * Records one user's role in one group, together with the owner and the creation and modification
 * times, all set by the constructor only.
 */
package oracle.webcenter.sync.data;

import java.util.Date;

public final class GroupMemberPrivilege extends SyncDTO {

	private final String	userId;

	private final String	userFullName;

	private final String	groupId;

	private final String	roleName;

	private final String	ownerId;

	private final String	ownerFullName;

	/**
	 * These fields are not final, but no setter exists, so they keep the values given to the
	 * constructor. The Date objects are stored as passed, so changes the caller makes to them show
	 * through here.
	 */
	private Date			createdDate;

	private Date			lastModifiedDate;

	public GroupMemberPrivilege(String userId, String userFullName, String groupId, String roleName, String ownerId,
			String ownerFullName, Date createdDate, Date lastModifiedDate) {
		this.userId = userId;
		this.userFullName = userFullName;
		this.groupId = groupId;
		this.roleName = roleName;
		this.ownerId = ownerId;
		this.ownerFullName = ownerFullName;
		this.createdDate = createdDate;
		this.lastModifiedDate = lastModifiedDate;
	}

    public String getUserId() {
		return userId;
	}

    public String getUserFullName() {
		return userFullName;
	}

    public String getGroupId() {
		return groupId;
	}

    public String getRoleName() {
		return roleName;
	}

    public String getOwnerId() {
		return ownerId;
	}

    public String getOwnerFullName() {
		return ownerFullName;
	}

    public Date getCreatedDate() {
		return createdDate;
	}

    public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

}
