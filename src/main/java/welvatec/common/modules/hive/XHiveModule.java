package welvatec.common.modules.hive;

import welvatec.common.modules.document.infos.XSearchResultsInfo;
import welvatec.common.modules.hive.infos.XHiveSearchInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XHiveModule remote module: calls on {@link Server} go to the server as {"module":"XHiveModule","method":...}.
 */
public final class XHiveModule {

    private XHiveModule() {
    }

    /** Server methods, called through {@code XAPI.call(XHiveModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        boolean isEntered();

        XSearchResultsInfo searchHive(XHiveSearchInfo searchInfo);

        void enterHive();
    }
}
