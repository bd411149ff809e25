package welvatec.client.modules.like;

import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

/**
 * Listener for the server events of XLikeModule, delivered by the back channel: event {@code x} of
 * {@code XLikeModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XLikeModuleClientEvents {

    void notifyLikeAdded(XTagableInfo tagable, XObjectID likerId);

    void notifyLikeRemoved(XTagableInfo tagable, XObjectID likerId);
}
