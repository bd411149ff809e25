package welvatec.common.modules.autocomplete;

import java.util.List;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationArtifactUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationUsersRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteRequestInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.core.api.XAPIInterface;

/**
 * The XAutoCompleteModule remote module: calls on {@link Server} go to the server as {"module":"XAutoCompleteModule","method":...}.
 */
public final class XAutoCompleteModule {

    private XAutoCompleteModule() {
    }

    /** Server methods, called through {@code XAPI.call(XAutoCompleteModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        List<XAutoCompleteInfo> autoCompleteUsingInfo(XAutoCompleteRequestInfo request);

        List<XAutoCompleteUserInfo> autoCompleteConversationUsers(XAutoCompleteConversationUsersRequestInfo cnvMembersRequest);

        List<XAutoCompleteUserInfo> autoCompleteConversationArtifactUsers(XAutoCompleteConversationArtifactUsersRequestInfo convArtifactRequest);
    }
}
