/*
 * Immutable record of one group member. The id, login name, type and full name are final, set once
 * by the constructor and only read afterwards, and the class is final so no subclass can add
 * state.
 */
package oracle.webcenter.sync.data;

public final class GroupMember extends SyncDTO {

	private static final long	serialVersionUID	= 1L;

    private final String id;
	private final String loginName;
	private final String type;
	private final String fullName;

	public GroupMember(String id, String loginName, String type, String fullName) {
        this.id = id;
		this.loginName = loginName;
		this.type = type;
		this.fullName = fullName;
	}

    public String getId() {
        return id;
    }

    public String getLoginName() {
	    return loginName;
    }

    public String getType() {
	    return type;
    }

    public String getFullName() {
	    return fullName;
    }  
}
