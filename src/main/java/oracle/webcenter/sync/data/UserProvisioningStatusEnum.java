package oracle.webcenter.sync.data;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * An enumeration of possible provisioning statuses for a user.
 *
 */
public enum UserProvisioningStatusEnum
{
    active,
    inactive,
    deleted,
    pending;

    /**
     * True only when the value, lower-cased, names this constant, e.g. "Active" matches active;
     * null, empty or unknown text gives false instead of throwing.
     */
    public boolean isStringMatch(String value)
    {
        boolean result = false;
        
        try
        {
            if (StringUtils.isNotEmpty(value) && this == UserProvisioningStatusEnum.valueOf(value.toLowerCase(Locale.ROOT)))
                result = true;
        }
        catch (IllegalArgumentException e)
        {
            // ignore, simply means there was no mapping
        }
        
        return result;
    }
}
