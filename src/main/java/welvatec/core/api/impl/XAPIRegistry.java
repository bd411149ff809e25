package welvatec.core.api.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.api.XAPIInterface;

/**
 * Names the modules on the wire and holds the modules that run in this process.
 */
@XDisallowInstantiation
public final class XAPIRegistry {

    private static final Map<String, Object> sLocalModules = new ConcurrentHashMap<String, Object>();

    private XAPIRegistry() {
    }

    /**
     * @return the module name sent for a Server interface: the simple name of its enclosing class
     *         (e.g. "XChatModule"), or its own simple name when it is not nested
     */
    public static String getModuleName(final Class<? extends XAPIInterface.Server> server) {
        final Class<?> module = server.getEnclosingClass();
        return (module != null ? module : server).getSimpleName();
    }

    /** Serves the module's calls in this process with the given implementation. */
    public static <E extends XAPIInterface.Server> void registerLocalModule(final Class<E> server, final E implementation) {
        sLocalModules.put(getModuleName(server), implementation);
    }

    public static Object getLocalModule(final String moduleName) {
        return moduleName == null ? null : sLocalModules.get(moduleName);
    }
}
