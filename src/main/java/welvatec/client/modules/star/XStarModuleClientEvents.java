package welvatec.client.modules.star;

import welvatec.common.modules.tag.infos.XTagableInfo;

/**
 * Listener for the server events of XStarModule, delivered by the back channel: event {@code x} of
 * {@code XStarModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XStarModuleClientEvents {

    void notifyStarAdded(XTagableInfo tagable);

    void notifyStarRemoved(XTagableInfo tagable);
}
