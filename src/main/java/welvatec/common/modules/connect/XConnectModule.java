package welvatec.common.modules.connect;

import welvatec.common.modules.connect.infos.XLoginCredentialsInfo;
import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XConnectModule remote module: calls on {@link Server} go to the server as {"module":"XConnectModule","method":...}.
 */
public final class XConnectModule {

    private XConnectModule() {
    }

    /** Server methods, called through {@code XAPI.call(XConnectModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XLoginInfo getLoginInfo();

        XLoginInfo login(XLoginCredentialsInfo creds);

        void logout();

        void ping();
    }
}
