package welvatec.common.modules.member.infos;

import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

/** A member: a user or a group. */
public class XMemberInfo extends XObjectInfo {

    private static final long serialVersionUID = 1L;

    public XObjectID ID;
    public boolean IsExternalUser;
    public XObjectID ScaledPictureID;
    public XObjectID ProfilePictureID;
    public String DisplayName;
    public boolean Enabled;
    public boolean Deleted;
    public boolean Removed;
    public boolean IsOutsider;
    public XObjectID WallID;
    /** A user known by name only, not yet provisioned. */
    public boolean IsStubUser;

    public boolean isStubUser() {
        return IsStubUser;
    }
}
