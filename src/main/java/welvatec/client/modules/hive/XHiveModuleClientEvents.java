package welvatec.client.modules.hive;

import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Listener for the server events of XHiveModule, delivered by the back channel: event {@code x} of
 * {@code XHiveModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XHiveModuleClientEvents {

    void notifyHiveNameChanged(XHiveInfo hive);

    void notifyHiveUpdated(XHiveInfo hive);

    void notifyHiveStateChanged(XHiveInfo hive);

    void notifyHiveConfigurationUpdated(XHiveInfo hive);

    void notifyHiveEntering(XHiveInfo hive, XUserInfo user);

    void notifyHiveEntered(XHiveInfo hive, XUserInfo user);

    void notifyHiveExiting(XHiveInfo hive, XUserInfo user);

    void notifyHiveExited(XHiveInfo hive, XUserInfo user);

    void notifyHiveExit(XHiveInfo hive);
}
