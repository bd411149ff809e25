/*
 * Summarises read state for the conversation passed to getChatsRead: counts of unread and total
 * chats, plus an XChatsRead object.
 */
package welvatec.common.modules.chat.infos;

import welvatec.core.info.XDTO;
import welvatec.core.utils.XChatsRead;

/** DTO; ret XChatModule.getChatsRead */
public class XChatReadInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public int NUnread;
    public XChatsRead ChatsRead;
    public int NChats;
}
