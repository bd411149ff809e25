/*
 * Builds the SDK configuration and starts its components at start-up. sStarted is the only state
 * shared between init and shutdown, so shutdown stops only what an earlier init started. Both
 * methods lock on the class, so they never run at the same time.
 */
package welvatec.core.lifecycle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.properties.XPropertiesManager;
import welvatec.core.resources.impl.XManifestResourceAccessor;

/**
 * Starts the SDK: the manifest's properties, overlaid by the application's, become the global
 * properties; then every {@link XLifeCycle} class listed (comma separated) under the load key is
 * created and initialised, and shut down again in reverse order.
 */
@XDisallowInstantiation
public final class XLifeCycleManager {

    /**
     * Used only to report components whose shutdown throws.
     */
    private static final Logger sLogger = Logger.getLogger(XLifeCycleManager.class.getName());

    /**
     * Holds the components whose init returned, in start order. If an init throws, that component
     * is not added and the exception ends the loop, but components started before it stay here.
     */
    private static final List<XLifeCycle> sStarted = new ArrayList<XLifeCycle>();

    private XLifeCycleManager() {
    }

    public static synchronized void init(final File rootFolder, final XManifestResourceAccessor manifest, final Object serverConfig,
            final Object clientConfig, final String loadKey, final Properties globalProperties) throws Exception {
        // The manifest is copied first and the application's properties second, so the application
        // wins on a shared key: manifest a=1 and global a=2 give a=2.
        final Properties properties = new Properties();
        if (manifest != null) {
            properties.putAll(manifest.getProperties());
        }
        if (globalProperties != null) {
            properties.putAll(globalProperties);
        }
        // The global properties are filled before any component is created, so each component's
        // init can read them. putAll adds to what is there, so keys from an earlier init remain.
        XPropertiesManager.getInstance().putAll(properties);

        // The load key is read from the merged copy, which has no defaults table, so it must come
        // from the manifest or the application.
        final String classes = properties.getProperty(loadKey);
        if (classes == null) {
            return;
        }
        // For example " a.B , ,c.D" gives "a.B" and "c.D"; blank entries are skipped.
        for (String className : classes.split(",")) {
            className = className.trim();
            if (className.length() == 0) {
                continue;
            }
            // The class needs an accessible no-argument constructor and must implement XLifeCycle,
            // or this throws.
            final XLifeCycle component = (XLifeCycle) Class.forName(className).getDeclaredConstructor().newInstance();
            component.init(rootFolder == null ? null : rootFolder.getPath());
            sStarted.add(component);
        }
    }

    public static synchronized void shutdown() {
        // Components are stopped in reverse order, so each one is stopped before the components
        // started ahead of it.
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            try {
                sStarted.get(i).shutdown();
            } catch (Exception e) {
                // A failing shutdown is only logged, so the remaining components are still
                // stopped.
                sLogger.log(Level.WARNING, "shutdown failed: " + sStarted.get(i).getClass().getName(), e);
            }
        }
        // After clearing, a second shutdown does nothing.
        sStarted.clear();
    }
}
