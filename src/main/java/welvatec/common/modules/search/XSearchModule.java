package welvatec.common.modules.search;

import java.util.List;
import welvatec.common.modules.search.infos.XConversationSearchFilterInfo;
import welvatec.common.modules.search.infos.XGroupSearchFilterInfo;
import welvatec.common.modules.search.infos.XMessageSearchFilterInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.common.modules.search.infos.XSummarySearchFilterInfo;
import welvatec.common.modules.search.infos.XUserSearchFilterInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XSearchModule remote module: calls on {@link Server} go to the server as {"module":"XSearchModule","method":...}.
 */
public final class XSearchModule {

    private XSearchModule() {
    }

    /** Server methods, called through {@code XAPI.call(XSearchModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XSearchResultInfo> searchUsers(XUserSearchFilterInfo filter);

        List<XSearchResultInfo> searchMessages(XMessageSearchFilterInfo filter);

        List<XSearchResultInfo> searchConversations(XConversationSearchFilterInfo filter);

        List<XSearchResultInfo> searchGroups(XGroupSearchFilterInfo filter);

        List<XSearchResultInfo> searchSummary(XSummarySearchFilterInfo filter);
    }
}
