package welvatec.common.modules.followup;

import java.util.List;
import welvatec.common.modules.followup.infos.XFollowupChatInfo;
import welvatec.common.modules.followup.infos.XFollowupCountFilterInfo;
import welvatec.common.modules.followup.infos.XFollowupFindFilterInfo;
import welvatec.common.modules.followup.infos.XFollowupOpenInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XFollowupModule remote module: calls on {@link Server} go to the server as {"module":"XFollowupModule","method":...}.
 */
public final class XFollowupModule {

    private XFollowupModule() {
    }

    /** Server methods, called through {@code XAPI.call(XFollowupModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        int getFollowupsCount(XFollowupCountFilterInfo countRequest);

        void closeFollowupForUsers(XObjectID chatId, List<XObjectID> assigneeIds);

        List<XFollowupChatInfo> findFollowups(XFollowupFindFilterInfo filter);

        void markFollowupsRead(List<XObjectID> flagIds);

        void openFollowups(XObjectID chatId, List<XFollowupOpenInfo> followupOpenInfos);
    }
}
