/*
 * One followup on top of XObjectInfo: the chat it belongs to, assigner and assignee IDs, names and
 * picture IDs, its type, an Open flag and outsider or external flags for each side.
 */
package welvatec.common.modules.followup.infos;

import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

/** DTO; event notifyFollowupMarkedRead */
public class XFollowupInfo extends XObjectInfo {

    private static final long serialVersionUID = 1L;

    public XObjectID ChatID;
    public XObjectID AssignerID;
    public XObjectID AssignerScaledPictureID;
    public XObjectID AssignerProfilePictureID;
    public XObjectID AssigneeID;
    public String AssigneeName;
    /**
     * XFollowupType.valueOf(1) gives PLEASE_REPLY, the same mapping used when reading a stored
     * value back.
     */
    public XFollowupType Type;
    public XObjectID AssigneeProfilePictureID;
    public XObjectID AssigneeScaledPictureID;
    public String AssignerName;
    public boolean Open;
    public boolean AssigneeIsExternalUser;
    public boolean AssignerIsOutsider;
    public boolean AssigneeIsOutsider;
}
