package welvatec.client.modules.artifact;

import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XArtifactModule, delivered by the back channel: event {@code x} of
 * {@code XArtifactModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XArtifactModuleClientEvents {

    void notifyArtifactCreated(XArtifactInfo artifact);

    void notifyArtifactCopied(XArtifactInfo to, XUserInfo byUser);

    void notifyArtifactDeleted(XArtifactInfo to);

    void notifyArtifactDownloaded(XArtifactInfo to, XUserInfo byUser);

    void notifyArtifactMoved(XArtifactInfo artifact, XArtifactInfo from, XArtifactInfo to, XUserInfo byUser);

    void notifyArtifactNameChanged(XArtifactInfo to);

    void notifyArtifactRemoved(XArtifactInfo to);

    void notifyArtifactUnremoved(XArtifactInfo to);

    void notifyArtifactStateChanged(XArtifactInfo to);

    void notifyArtifactViewed(XArtifactInfo to, XUserInfo byUser);

    void notifyArtifactUpdated(XArtifactInfo to);
}
