/*
 * Carries what createChatFromInfo needs to post a chat: text, properties, external variant IDs,
 * the target conversation and a chat ID.
 */
package welvatec.common.modules.chat.infos;

import java.util.List;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** DTO; arg XChatModule.createChatFromInfo */
public class XChatCreateInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ChatID;
    public String ChatText;
    /**
     * Declared as List here, while XChatInfo declares the same field as ArrayList.
     */
    public List<String> PrimaryExternalVariantID;
    public List<XPropertyInfo> ChatProperties;
    public XObjectID ConversationID;
}
