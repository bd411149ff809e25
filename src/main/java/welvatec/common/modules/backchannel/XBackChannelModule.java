package welvatec.common.modules.backchannel;

import java.util.List;
import welvatec.core.api.XAPIInterface;

/**
 * The XBackChannelModule remote module: calls on {@link Server} go to the server as {"module":"XBackChannelModule","method":...}.
 */
public final class XBackChannelModule {

    private XBackChannelModule() {
    }

    /** Server methods, called through {@code XAPI.call(XBackChannelModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        void setMethodWhitelist(List<String> whitelist);
    }
}
