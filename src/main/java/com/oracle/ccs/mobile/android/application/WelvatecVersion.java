package com.oracle.ccs.mobile.android.application;

/**
 * This class keeps track of the Welvatec server version under the assumption that the latter increases
 * monotonically.
 * If its value is {@link WelvatecVersion#DEFAULT_MIN} no information about the server version is currently known.
 */
public class WelvatecVersion {

    /**
     * Do not update any calls that use DEFAULT_MIN unless you know what you are doing
     */
    public static final int DEFAULT_MIN = 8118;

    /**
     * Highest known server version of the server (or servers) we are currently
     * connected.
     */
    public static int sWelvatecVersion = DEFAULT_MIN;

    /**
     * Set the current Welvatec version of the server.
     *
     * @param version version of Welvatec that we are now talking to 
     */
    public static void updateWelvatecVersion(final int version) {
        // The stored version only ever rises, so it holds the highest version seen. For example,
        // 8200 followed by 8150 keeps 8200, and nothing lowers it back to DEFAULT_MIN.
        if (version > sWelvatecVersion) {
            sWelvatecVersion = version;
        }
    }
}
