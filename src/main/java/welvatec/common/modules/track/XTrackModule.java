package welvatec.common.modules.track;

import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XTrackModule remote module: calls on {@link Server} go to the server as {"module":"XTrackModule","method":...}.
 */
public final class XTrackModule {

    private XTrackModule() {
    }

    /** Server methods, called through {@code XAPI.call(XTrackModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        void removeRelationship(XObjectID conversationID, XObjectID relatedID);
    }
}
