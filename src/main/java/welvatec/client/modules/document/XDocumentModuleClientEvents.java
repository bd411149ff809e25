/*
 * Declares the callbacks a client implements to react to document and version changes pushed by
 * the server. Document-level events pass the affected document, and version-level events add the
 * version. Copy, download and view events also pass the acting user. Enter and exit events instead
 * carry one info object each.
 */
package welvatec.client.modules.document;

import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionEnterInfo;
import welvatec.common.modules.document.infos.XVersionExitInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XDocumentModule, delivered by the back channel: event {@code x} of
 * {@code XDocumentModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XDocumentModuleClientEvents {

    /**
     * Paired with notifyDocumentUnbusy, which receives the same document and version arguments.
     */
    void notifyDocumentBusy(XDocumentInfo doc, XVersionInfo version);

    void notifyDocumentDeleted(XDocumentInfo doc);

    /**
     * Paired with notifyDocumentUnlocked; both receive the version as well as the document.
     */
    void notifyDocumentLocked(XDocumentInfo doc, XVersionInfo version);

    void notifyDocumentUnbusy(XDocumentInfo doc, XVersionInfo version);

    void notifyDocumentUnlocked(XDocumentInfo doc, XVersionInfo version);

    /**
     * Counterpart of notifyDocumentRemoved; notifyDocumentDeleted is a separate callback.
     */
    void notifyDocumentUnremoved(XDocumentInfo doc);

    void notifyDocumentUpdated(XDocumentInfo doc);

    void notifyVersionCopied(XDocumentInfo doc, XVersionInfo version, XUserInfo user);

    void notifyVersionDeleted(XDocumentInfo doc, XVersionInfo version);

    void notifyVersionDownloaded(XDocumentInfo doc, XVersionInfo version, XUserInfo user);

    void notifyVersionRemoved(XDocumentInfo doc, XVersionInfo version);

    void notifyVersionUnremoved(XDocumentInfo doc, XVersionInfo version);

    void notifyVersionViewed(XDocumentInfo doc, XVersionInfo version, XUserInfo user);

    void notifyDocumentRemoved(XDocumentInfo doc);

    void notifyVersionAdded(XDocumentInfo doc, XVersionInfo version);

    void notifyVersionUpdated(XDocumentInfo doc, XVersionInfo version);

    void notifyVersionRenditionsReady(XDocumentInfo doc, XVersionInfo version);

    /**
     * Takes only an XVersionEnterInfo, with no separate document or version argument.
     */
    void notifyVersionEntered(XVersionEnterInfo info);

    void notifyVersionExited(XVersionExitInfo info);
}
