package welvatec.common.modules.conversation.infos;


/** DTO (public fields, gson) */
public class XConvInfo extends XConversationInfo {

    private static final long serialVersionUID = 1L;

}
