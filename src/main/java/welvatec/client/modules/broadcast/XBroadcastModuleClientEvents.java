package welvatec.client.modules.broadcast;


/**
 * Listener for the server events of XBroadcastModule, delivered by the back channel: event {@code x} of
 * {@code XBroadcastModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XBroadcastModuleClientEvents {

    void notifyBroadcast(String message);
}
