package welvatec.common.modules.presence;

import java.util.Date;
import welvatec.core.api.XAPIInterface;

/**
 * The XPresenceModule remote module: calls on {@link Server} go to the server as {"module":"XPresenceModule","method":...}.
 */
public final class XPresenceModule {

    private XPresenceModule() {
    }

    /** Server methods, called through {@code XAPI.call(XPresenceModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        void active();

        void idle(Date timeStamp);
    }
}
