/*
 * Holds one XProperties created when the class loads and shared by every caller.
 * XLifeCycleManager.init fills it.
 */
package welvatec.core.properties;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Holds the SDK's global configuration.
 */
@XDisallowInstantiation
public final class XPropertiesManager {

    private static final XProperties sInstance = new XProperties();

    private XPropertiesManager() {
    }

    public static XProperties getInstance() {
        return sInstance;
    }
}
