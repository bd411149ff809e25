/*
 * Carries an item's GUID, its allowed actions as one unparsed string, and a role name, all set
 * once in the constructor with no setters.
 */
package oracle.webcenter.sync.data;

public class ItemAllowedActions {

	private String  itemGUID;
	private String	allowedActionsStr;
	private String	roleName;

	public ItemAllowedActions(String pItemGUID, String pAllowedActionsStr, String pRoleName) {
		this.itemGUID = pItemGUID;
		this.allowedActionsStr = pAllowedActionsStr;
		this.roleName = pRoleName;
	}
	
	public String getItemGUID() {
	    return itemGUID;
    }

	public String getAllowedActionsStr() {
		return allowedActionsStr;
	}

	public String getRoleName() {
		return roleName;
	}

}
