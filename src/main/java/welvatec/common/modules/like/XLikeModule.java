package welvatec.common.modules.like;

import java.util.List;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XLikeModule remote module: calls on {@link Server} go to the server as {"module":"XLikeModule","method":...}.
 */
public final class XLikeModule {

    private XLikeModule() {
    }

    /** Server methods, called through {@code XAPI.call(XLikeModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XObjectID> getConversationLikedIDs(XObjectID conversationID);

        List<XObjectID> getLikeIDsPaged(int firstResult, int numResults);

        List<XUserInfo> getLikersPaged(XObjectID objectID, int firstResult, int numResults);

        void like(XObjectID objectID);

        void unlike(XObjectID objectID);
    }
}
