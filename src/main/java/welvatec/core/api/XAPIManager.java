/*
 * Hands out API clients: newInstance builds a fresh XAPIImpl on every call, while getInstance
 * creates one shared client on first use and returns that same client afterwards.
 */
package welvatec.core.api;

import welvatec.core.annotations.XDisallowInstantiation;
import welvatec.core.api.impl.XAPIImpl;

/**
 * Creates API clients.
 */
@XDisallowInstantiation
public final class XAPIManager {

    private static XAPI sInstance;

    private XAPIManager() {
    }

    public static XAPI newInstance() {
        return new XAPIImpl();
    }

    /** The shared client, created on first use. */
    public static synchronized XAPI getInstance() {
        if (sInstance == null) {
            sInstance = newInstance();
        }
        return sInstance;
    }
}
