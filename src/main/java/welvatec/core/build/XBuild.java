package welvatec.core.build;

import welvatec.core.annotations.XDisallowInstantiation;

/**
 * Build facts of the client SDK.
 */
@XDisallowInstantiation
public final class XBuild {

    /** API version this client speaks unless the server announces another one at login. */
    private static final int API_VERSION = 1;

    private XBuild() {
    }

    public static int getAPIVersion() {
        return API_VERSION;
    }
}
