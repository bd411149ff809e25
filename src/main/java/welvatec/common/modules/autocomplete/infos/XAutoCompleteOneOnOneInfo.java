/*
 * Carries two users as parallel public fields, where each suffix, 1 or 2, groups one name, display
 * name and XObjectID.
 */
package welvatec.common.modules.autocomplete.infos;

import welvatec.core.id.XObjectID;

public class XAutoCompleteOneOnOneInfo extends XAutoCompleteConversationInfo {

	public String OneOnOneUserName1;
	public String OneOnOneUserName2;	
	public String OneOnOneUserDisplayName1;
	public String OneOnOneUserDisplayName2;	
	public XObjectID OneOnOneUserID1;
	public XObjectID OneOnOneUserID2;	
}
