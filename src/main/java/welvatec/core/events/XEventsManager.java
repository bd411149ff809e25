/*
 * Keeps listeners and delivers server events to them by reflection. fire turns the client and
 * event strings into an events interface name and a notify method name, finds a matching method on
 * each listener's interfaces, decodes the arguments to that method's parameter types and invokes
 * it. A per-thread registry set through setEventsRegistry takes precedence over the shared
 * instance in getInstance. A listener failure is logged, not rethrown, so delivery goes on to the
 * remaining listeners.
 */
package welvatec.core.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide event registry. A thread (the back-channel reader) may set its own current
 * registry with {@link #setEventsRegistry(XEventsRegistry)}.
 */
public class XEventsManager implements XEventsRegistry {

    private static final Logger sLogger = Logger.getLogger(XEventsManager.class.getName());

    private static final XEventsManager sInstance = new XEventsManager();

    private static final ThreadLocal<XEventsRegistry> sCurrent = new ThreadLocal<XEventsRegistry>();

    /**
     * Copy-on-write, so fire iterates over a snapshot while listeners are registered or
     * unregistered from other threads or from inside a listener call.
     */
    private final List<Object> fListeners = new CopyOnWriteArrayList<Object>();

    /** The current thread's registry, else the process-wide one. */
    public static XEventsRegistry getInstance() {
        final XEventsRegistry current = sCurrent.get();
        return current != null ? current : sInstance;
    }

    public static void setEventsRegistry(final XEventsRegistry registry) {
        // Passing null clears this thread's override, so getInstance falls back to the shared
        // registry.
        sCurrent.set(registry);
    }

    @Override
    public void register(final Object listener) {
        if (listener != null) {
            fListeners.add(listener);
        }
    }

    @Override
    public void unregister(final Object listener) {
        fListeners.remove(listener);
    }

    @Override
    public int fire(final String client, final String event, final int argCount, final ArgumentDecoder arguments) {
        // "XChatModule$Client" is served by listeners implementing XChatModuleClientEvents
        final int cut = client.indexOf('$');
        final String eventsInterface = (cut < 0 ? client : client.substring(0, cut)) + "ClientEvents";
        // For example, "chatCreated" becomes "notifyChatCreated". The event must not be empty,
        // since its first character is read.
        final String notifyName = "notify" + Character.toUpperCase(event.charAt(0)) + event.substring(1);
        int called = 0;
        for (Object listener : fListeners) {
            final Method method = findMethod(listener.getClass(), eventsInterface, notifyName, event, argCount);
            if (method == null) {
                continue;
            }
            final Type[] types = method.getGenericParameterTypes();
            final Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each parameter is decoded by its index against the method's generic type, so a
                // List parameter keeps its element type for the decoder.
                args[i] = arguments.decode(i, types[i]);
            }
            try {
                method.invoke(listener, args);
                // Only listeners whose call returned normally are counted in the result.
                called++;
            } catch (InvocationTargetException e) {
                sLogger.log(Level.WARNING, "Listener failed on " + client + "." + event, e.getCause());
            } catch (IllegalAccessException e) {
                sLogger.log(Level.WARNING, "Listener not callable for " + client + "." + event, e);
            }
        }
        return called;
    }

    private static Method findMethod(final Class<?> type, final String eventsInterface, final String notifyName, final String event,
            final int argCount) {
        // Checks the interfaces that each class in the superclass chain declares directly;
        // interfaces extended by those interfaces are not searched.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> iface : c.getInterfaces()) {
                if (!iface.getSimpleName().equals(eventsInterface)) {
                    continue;
                }
                for (Method method : iface.getMethods()) {
                    // The first method with either name and exactly the event's argument count
                    // wins; methods with other arities are skipped.
                    if ((method.getName().equals(notifyName) || method.getName().equals(event))
                            && method.getParameterTypes().length == argCount) {
                        return method;
                    }
                }
            }
        }
        return null;
    }
}
