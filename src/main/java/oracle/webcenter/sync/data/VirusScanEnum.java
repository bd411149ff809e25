package oracle.webcenter.sync.data;

import java.util.Locale;

/**
 * This is the enum class for virus scan results and status.
 *
 */
public enum VirusScanEnum
{
    CLEAN,
    INFECTED,
    UNAVAILABLE,
    REQUESTED,
    SKIPPED,
    ;

    /**
     * Get the enum constant for the given status, and defaults to UNAVAILABLE for unknown status.
     */
    public static VirusScanEnum getVirusScanEnum(String status) {

        // Null is treated as an unknown status.
        if (status == null)
            return UNAVAILABLE;
            
        // A fixed locale keeps lower-casing the same on every default locale, e.g. a Turkish
        // locale would turn "I" into a dotless "ı".
        switch (status.toLowerCase(Locale.US)) {

        case "clean":
            return CLEAN;
        case "infected":
            return INFECTED;
        case "skipped":
            return SKIPPED;
        case "unavailable":
            return UNAVAILABLE;
        // REQUESTED has no case, so "requested" also maps to UNAVAILABLE.
        default:
            return UNAVAILABLE;
        }
    }
}
