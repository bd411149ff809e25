package welvatec.client.modules.mentions;


/**
 * Listener for the server events of XMentionsModule, delivered by the back channel: event {@code x} of
 * {@code XMentionsModule$Client} calls {@code notifyX} (or {@code x}) here with the decoded arguments.
 */
public interface XMentionsModuleClientEvents {

    void notifyMentionsCreated();

    void notifyMentionDeleted();

    void notifyMentionsRead();
}
