package com.oracle.ccs.mobile.android.async;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the category of results that can be returned for asynchronous requests.
 * 
 */
public enum ResultType {

    /**
     * Value that there request was successfully made to the server and a valid result was returned.
     */
    SUCCESS("async-result/success"),

    /**
     * Value that the request failed.
     */
    FAIL("async-result/fail"),

    /**
     * The request was refused for lack of access.
     */
    NO_ACCESS("async-result/no-access"),

    /**
     * The server cannot be reached (in otherwords the user has logged out or there is no network access).
     */
    DISCONNECTED("async-result/disconnected"),

    /**
     * No network connection is available.
     */
    NETWORK_UNAVAILABLE("async-result/network-unavailable"),

    /**
     * The request was invalid (such as passing invalid parameters or calling methods out of order).
     */
    INVALID("async-result/invalid"),

    /**
     * Can be returned when creating content on the server that already exists.
     */
    ALREADY_EXISTS("async-result/alreadyexists"),

    /**
     * A component that is needed is not installed properly.
     */
    NOT_INSTALLED("async-result/component-not-installed"),

    /**
     * A catch-all value for when the cause of the failure is unknown.
     */
    UNKNOWN("async-result/unknown");

    // Maps the string codes to the ResultType values.
    private static final Map<String, ResultType> s_typeLookup = new HashMap<String, ResultType>();
    // Holds the code for this result.
    private String m_sType;

    // Helper that maps the string code to the result.
    static {
        // Keyed by toString(), which returns the string code, so "async-result/fail" maps to FAIL.
        // Codes must stay unique, or a later constant replaces an earlier one in the map.
        for (ResultType result : EnumSet.allOf(ResultType.class)) {
            s_typeLookup.put(result.toString(), result);
        }
    }

    private ResultType(final String sType) {
        m_sType = sType;
    }

    /**
     * Provides the string code for this result.
     */
    @Override
    public String toString() {
        // This returns the code, not the constant name. valueOf() and name() still use names such
        // as "FAIL".
        return m_sType;
    }
}
