package welvatec.common.modules.autocomplete.infos;

import welvatec.core.id.XObjectID;

/** DTO; ret XAutoCompleteModule.autoCompleteConversationUsers and autoCompleteConversationArtifactUsers. */
public class XAutoCompleteUserInfo extends XAutoCompleteInfo {

    private static final long serialVersionUID = 1L;

    public String DisplayName;
    public boolean IsExternalUser;
    public boolean Verified;
    public XObjectID ScaledPictureID;
    public XObjectID ProfilePictureID;
    public boolean IsOutsider;
    /** A user known by name only, not yet provisioned. */
    public boolean IsStubUser;

    public boolean isStubUser() {
        return IsStubUser;
    }
}
