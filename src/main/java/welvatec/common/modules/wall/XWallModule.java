package welvatec.common.modules.wall;

import java.util.List;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.user.infos.XUserSearchInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XWallModule remote module: calls on {@link Server} go to the server as {"module":"XWallModule","method":...}.
 */
public final class XWallModule {

    private XWallModule() {
    }

    /** Server methods, called through {@code XAPI.call(XWallModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XObjectID> getFollowedByUserIDsPaged(int firstResult, int numResults);

        List<XObjectID> getFollowingUserIDs();

        XConversationGetInfo getMyOneOnOneConversationIfExists(XObjectID memberId);

        void followEx(XObjectID userID, String recommendationID);

        List<XUserSearchInfo> getFollowedByUsers(XObjectID userID, int firstResult, int numResults);

        List<XUserSearchInfo> getFollowingUsers(XObjectID userID, int firstResult, int numResults);
    }
}
