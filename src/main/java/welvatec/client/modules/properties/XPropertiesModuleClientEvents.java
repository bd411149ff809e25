package welvatec.client.modules.properties;

import java.util.List;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;

/**
 * Listener for the server events of XPropertiesModule, delivered by the back channel: event {@code x} of
 * {@code XPropertiesModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XPropertiesModuleClientEvents {

    void notifyPropertiesChanged(XObjectID entity, List<XPropertyInfo> properties, XConversationInfo conversation);

    void notifyPropertiesRemoved(XObjectID entity, List<String> propertyNames, XConversationInfo conversation);

    void notifyUserPropertiesChanged(XObjectID user, List<XPropertyInfo> properties, XConversationInfo conversation);
}
