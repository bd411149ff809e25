package welvatec.common.modules.star;

import java.util.List;
import welvatec.common.modules.star.infos.XStarSummaryFilterInfo;
import welvatec.common.modules.star.infos.XStarSummaryInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XStarModule remote module: calls on {@link Server} go to the server as {"module":"XStarModule","method":...}.
 */
public final class XStarModule {

    private XStarModule() {
    }

    /** Server methods, called through {@code XAPI.call(XStarModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XObjectID> getStarIDs();

        void star(XObjectID objectID);

        void unstar(XObjectID objectID);

        XStarSummaryInfo getStars(XStarSummaryFilterInfo filterParams);
    }
}
