package welvatec.client.modules.contact;

import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XContactModule, delivered by the back channel: event {@code x} of
 * {@code XContactModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XContactModuleClientEvents {

    void notifyContactAdded(XUserInfo contact);

    void notifyContactRemoved(XUserInfo contact);

    void notifyContactAddedToGroup(XUserInfo contact, String group);

    void notifyContactRemovedFromGroup(XUserInfo contact, String group);
}
