package welvatec.common.modules.conversation.infos;

import welvatec.core.info.XDTO;

/** DTO; arg XConversationModule.createConversationFromInfo. */
public class XConversationCreateInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    /** PrimaryExternalType of a conversation about a content item. */
    public static final String TYPE_CONTENT_ITEM = "CONTENT_ITEM";

    /** PrimaryExternalType of a conversation about a digital asset. */
    public static final String TYPE_DIGITAL_ASSET = "DIGITAL_ASSET";

    public String Name;
    public String PrimaryExternalSecurityContextID;
    public String PrimaryExternalID;
    public boolean Discoverable;
    public String PrimaryExternalType;
}
