/*
 * Wraps a page of chat entries together with an EndOfData flag; both are plain public fields, with
 * no paging logic here.
 */
package welvatec.common.modules.hashtag.infos;

import java.util.List;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.info.XDTO;

/** DTO; ret XHashTagModule.getTaggedMessages */
public class XHashTagMessagesInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public boolean EndOfData;
    public List<XChatInfo> ChatInfos;
}
