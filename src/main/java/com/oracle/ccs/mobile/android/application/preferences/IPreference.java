package com.oracle.ccs.mobile.android.application.preferences;

import com.oracle.ccs.mobile.android.application.WelvatecFeature;

/**
 * This is the interface used to identify and get further information about
 * a particular element of cached content.
 */
public interface IPreference
{
    /**
     * @return The string identifier for a particular preference.
     */
    public String getId() ;

    /**
     * @return The default value for the settings that are not present in the cache
     * are returned using this method.
     */
    public Object getDefaultValue() ;

    /**
     * If the feature represented by this preference is not available in this server then
     * this method should return the welvatec feature that is required.
     *
     * @return Return null if the feature needs to exposed independent of the server settings.
     */
    public WelvatecFeature getRequiredFeature();

    /**
     * @return The string representation of the cache element.
     */
    public String toString() ;
}
