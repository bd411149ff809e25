/*
 * Starts and stops the client application through XLifeCycleManager. A static flag lets initApp
 * run only while the client is not initialized, and makes shutdown do nothing unless it is.
 */
package welvatec.client.main;

import java.io.File;
import java.util.Properties;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.exceptions.XRuntimeException;
import welvatec.core.lifecycle.XLifeCycleManager;
import welvatec.core.resources.impl.XManifestResourceAccessor;

/**
 * The class for driving events and initializing client Welvatec App
 */
@XDisallowInstantiation
public final class XClientMain {

    private XClientMain() {}
    
    private static boolean sInitialized = false;

    public static void initApp() throws Exception {
        initApp(null);
    }

    public static void initApp(Properties globalProperties) throws Exception {
        // set the module configs
        XManifestResourceAccessor resourceAccessor = new XManifestResourceAccessor(
                "/welvatec/client/main/config/welvatec_client_main.manifest");

        // A second initApp without a shutdown in between throws here. The flag is set before init,
        // so it stays set even if init fails.
        if (sInitialized) {
            throw new XRuntimeException("Client is already initialized.");
        }
        sInitialized = true;

        if (globalProperties == null) {
            globalProperties = new Properties();
        }

        XLifeCycleManager.init(new File(".") /* rootFolder */,
                resourceAccessor, null, null, "welvatec.client.load", globalProperties);
    }

    public static void shutdown() {
        if (!sInitialized) {
            return;
        }

        try {
            XLifeCycleManager.shutdown();
        }
        finally {
            // The flag is cleared in finally, so a later initApp is still possible even when
            // XLifeCycleManager.shutdown throws.
            sInitialized = false;
        }
    }
}
