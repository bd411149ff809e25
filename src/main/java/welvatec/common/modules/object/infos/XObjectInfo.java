/*
 * Shared creator, modifier and conversation metadata, inherited by the member, tagable and other
 * object DTOs. Creator attributes appear twice: once for the creating user and once for the user
 * the object was created on behalf of. Each copy has an ID, a name, scaled and profile picture
 * IDs, and an outsider or external flag. Timestamps are java.util.Date; names and type tags are
 * strings.
 */
package welvatec.common.modules.object.infos;

import java.util.Date;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** Root of 'hit' objects (gson factory HitObjectTypeAdapterFactory); common creator/modified/conversation fields */
public class XObjectInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID CreatedByUserID;
    public XObjectID CreatedOnBehalfOfUserID;
    public XObjectID CreatedOnBehalfOfScaledPictureID;
    public XObjectID CreatedByScaledPictureID;
    public String CreatedOnBehalfOfUserName;
    public String CreatedByUserName;
    /**
     * Primitive flags like this one default to false, while XObjectID references stay null when
     * not set.
     */
    public boolean CreatedOnBehalfOfIsOutsider;
    public boolean CreatedByExternalUser;
    public XObjectID CreatedOnBehalfOfProfilePictureID;
    public XObjectID CreatedByProfilePictureID;
    public String ModifiedOnBehalfOfUserName;
    public String ModifiedByUserName;
    public String ObjectType;
    public String ConversationName;
    public XObjectID ConversationID;
    public Date CreatedTimestamp;
    public Date ModifiedTimestamp;
    public String ConversationObjectType;
    public String Name;
}
