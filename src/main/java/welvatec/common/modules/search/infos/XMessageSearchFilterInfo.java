/*
 * Restricts message search by the types of conversation posted to, on top of the inherited paging
 * and sort settings.
 */
package welvatec.common.modules.search.infos;

import java.util.List;
import welvatec.common.modules.search.enums.XSearchConversationType;

/** DTO; arg XSearchModule.searchMessages */
public class XMessageSearchFilterInfo extends XAbstractSearchFilterInfo {

    private static final long serialVersionUID = 1L;

    public List<XSearchConversationType> PostedToConversationTypes;
}
