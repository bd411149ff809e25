package welvatec.common.modules.document;

import java.util.List;
import welvatec.common.modules.document.infos.XContentServerDocumentUploadInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XDocumentModule remote module: calls on {@link Server} go to the server as {"module":"XDocumentModule","method":...}.
 */
public final class XDocumentModule {

    private XDocumentModule() {
    }

    /** Server methods, called through {@code XAPI.call(XDocumentModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        void associateDocumentWithoutStream(XContentServerDocumentUploadInfo uploadInfo);

        void enterVersion(XObjectID versionID, int page, Object location);

        void exitVersion(XObjectID versionID);

        List<XVersionInfo> getEnteredVersionsForUser(XObjectID userID, int firstResult, int numResults);

        String getThumbnailDataUri(XObjectID versionID);
    }
}
