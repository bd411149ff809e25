package welvatec.core.events;

import java.lang.reflect.Type;

/**
 * Listeners for server events. A listener implements one or more {@code X<M>ModuleClientEvents}
 * interfaces; the event {@code x} of {@code X<M>Module$Client} reaches its method {@code notifyX}
 * (or {@code x}) that takes as many arguments as the event carries.
 */
public interface XEventsRegistry {

    void register(Object listener);

    void unregister(Object listener);

    /** Decodes the arguments of an event into the types a listener method takes. */
    interface ArgumentDecoder {

        Object decode(int index, Type type);
    }

    /**
     * Delivers one event to every registered listener that has a method for it.
     *
     * @param client    e.g. "XChatModule$Client"
     * @param event     e.g. "chatCreated"
     * @param argCount  number of arguments the event carries
     * @param arguments decodes them for the chosen method
     * @return the number of listeners called
     */
    int fire(String client, String event, int argCount, ArgumentDecoder arguments);
}
