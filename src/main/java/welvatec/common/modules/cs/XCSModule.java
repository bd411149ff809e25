package welvatec.common.modules.cs;

import java.util.List;
import welvatec.common.modules.cs.infos.XCSServerPublicInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XCSModule remote module: calls on {@link Server} go to the server as {"module":"XCSModule","method":...}.
 */
public final class XCSModule {

    private XCSModule() {
    }

    /** Server methods, called through {@code XAPI.call(XCSModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XCSServerPublicInfo> getServersPublic();
    }
}
