/*
 * Describes one conversation on top of XTagableInfo, adding privacy, scoping and participant
 * flags, the latest chat, member and chat counts, the open or closed state and a link to an
 * external item.
 */
package welvatec.common.modules.conversation.infos;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

/** DTO; ret XConversationModule.createConversation, ret XConversationModule.createConversationFromInfo, event notifyConversationAccessible */
public class XConversationInfo extends XTagableInfo {

    private static final long serialVersionUID = 1L;

    public boolean IsOutsideParticipants;
    public XChatInfo LastChatInfo;
    public boolean Discoverable;
    public boolean MembersLocked;
    public boolean IsPrivate;
    public XObjectID ScopingID;
    public boolean ScopingSame;
    public String PrimaryExternalID;
    public boolean IsTrack;
    public boolean Scoping;
    /**
     * A plain String, so nothing ties it to XConversationCreateInfo's TYPE_CONTENT_ITEM or
     * TYPE_DIGITAL_ASSET values.
     */
    public String PrimaryExternalType;
    public boolean IsExternalParticipants;
    /**
     * isOpen and isClosed test the constant's name prefix, so OPEN_ACTIVE reads as open and
     * CLOSED_RESOLVED as closed; a null State answers neither.
     */
    public XConversationState State;
    /**
     * Nests an XConversationTypeWidgetInfo, which carries only WidgetGadgetID.
     */
    public XConversationTypeWidgetInfo TypeWidgetInfo;
    public int NMembership;
    public boolean IsWall;
    public int ChatCount;
}
