package com.oracle.ccs.mobile.android.navigation.async;

/**
 * Indicates that the existing list of flags has been retrieved
 */
public class FlagCountRetrievedEvent {
    /**
     * Count of flags
     **/
    public final int flagCount;

    /**
     * Create a Flag count retrieved event
     * @param flagCount count of flags
     **/
    public FlagCountRetrievedEvent(int flagCount) {
        // FlagCountTask sets this to 0 when the API or the followup module is unavailable.
        this.flagCount = flagCount;
    }
}
