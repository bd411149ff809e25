/*
 * Holds a group's descriptive and audit data on top of the id and item prefix that GroupId
 * provides. Every field except the two member counts is fixed by the constructor and has only a
 * getter. The counts start as null and are filled in later through their setters.
 */
package oracle.webcenter.sync.data;

import java.util.Date;

public class Group extends GroupId {

	private String		name;

	private String		type;

	private String		description;

	private String		defaultMemberRoleName;

	private String		ownerId;

	private String		ownerFullName;

	private String		creatorId;

	private String		creatorFullName;

	private Date		createdDate;

	private String		lastModifierId;

	private String		lastModifierFullName;

	private Date		lastModifiedDate;

	/**
	 * The constructor leaves both counts null, and they stay null until their setters are called,
	 * so readers must allow for a missing count.
	 */
	private Integer		userMemberCount;

	private Integer		groupMemberCount;


	/**
	 * Parameters are assigned in order to the fields with matching names. With this many String
	 * parameters, two swapped arguments still compile, so callers must keep the order. The dates
	 * are stored as the same objects that were passed in.
	 */
	public Group(String id, String name, String type, String description, String defaultMemberRoleName, String ownerId,
			String ownerFullName, String creatorId, String creatorFullName, Date createdDate, String lastModifierId,
			String lastModifierFullName, Date lastModifiedDate) {
		super(id);
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultMemberRoleName = defaultMemberRoleName;
		this.ownerId = ownerId;
		this.ownerFullName = ownerFullName;
		this.creatorId = creatorId;
		this.creatorFullName = creatorFullName;
		this.createdDate = createdDate;
		this.lastModifierId = lastModifierId;
		this.lastModifierFullName = lastModifierFullName;
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultMemberRoleName() {
		return defaultMemberRoleName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerFullName() {
		return ownerFullName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getCreatorFullName() {
		return creatorFullName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getLastModifierId() {
		return lastModifierId;
	}

	public String getLastModifierFullName() {
		return lastModifierFullName;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setUserMemberCount(Integer userMemberCount) {
		this.userMemberCount = userMemberCount;
	}

	public Integer getUserMemberCount() {
		return userMemberCount;
	}

	public void setGroupMemberCount(Integer groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	public Integer getGroupMemberCount() {
		return groupMemberCount;
	}

}
