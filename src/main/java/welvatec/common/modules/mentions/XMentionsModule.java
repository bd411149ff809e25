package welvatec.common.modules.mentions;

import welvatec.common.modules.mentions.infos.XMentionsCheckInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XMentionsModule remote module: calls on {@link Server} go to the server as {"module":"XMentionsModule","method":...}.
 */
public final class XMentionsModule {

    private XMentionsModule() {
    }

    /** Server methods, called through {@code XAPI.call(XMentionsModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XMentionsCheckInfo checkNewMentions();

        void clearMentions();
    }
}
