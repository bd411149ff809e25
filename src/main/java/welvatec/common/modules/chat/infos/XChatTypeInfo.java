/*
 * Describes one chat type by its notification event and one boolean per capability. These flags
 * cover the same capabilities that XChatOptions names as enum constants.
 */
package welvatec.common.modules.chat.infos;

import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.core.info.XDTO;

/** DTO; ret XChatModule.getChatTypes */
public class XChatTypeInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean Commentable;
    public XNotificationEvent Type;
    public boolean Editable;
    public boolean Followupable;
    public boolean Grouping;
    public boolean Likeable;
    public boolean Markable;
    public boolean Removable;
    public boolean Starable;
}
