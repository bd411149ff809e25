package oracle.webcenter.sync.data;

import java.util.Arrays;

/**
 * Represents a physical device that will interact with WebCenter 
 */
public class Device extends Resource {

    /**
     * Used for device types that represent desktops.
     */
    public static final String DEVICE_TYPE_DESKTOP = "desktop.windows";
    
    /**
     * Used for mobile devices. 
     */
    public static final String DEVICE_TYPE_MOBILE_IOS = "mobile.ios";
    
    /**
     * Used for mobile devices.
     */
    public static final String DEVICE_TYPE_MOBILE_ANDROID = "mobile.android";
    
    private static final long serialVersionUID = 1L;
    
    private String deviceType;
    private String ownedBy;
    /**
     * Kept as a char array rather than a String so clear() can overwrite the characters in place.
     */
    private char[] refreshToken;
    
    /**
     * Get the device type.  Should be one of the typical device types
     * Desktop=desktop.windows
     * Mobile=mobile.android or mobile.ios
     */
    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * Set the device type.  Should be one of the typical device types.
     * Desktop=desktop.windows
     * Mobile=mobile.android or mobile.ios
     */
    public void setDeviceType(String deviceType){ 
        this.deviceType = deviceType;
    }

    /**
     * Gets the user or service principal that owns this device
     */
    public String getOwnedBy() { 
        return ownedBy;
    }
    
    /**
     * Sets the user or service principal that is the owner of this device.
     */
    public void setOwnedBy(String ownedBy) {
        this.ownedBy = ownedBy;
    }

    /**
     * Get the secure refresh token for this device that is used to 
     * auto generate an access token that will be used by the device
     * for security purposes.
     */
    public char[] getRefreshToken() {
        // Returns the stored array itself, so a later clear() also zeroes what the caller holds.
        return refreshToken;
    }
    
    /**
     * Sets the secure refresh token for this device that is used to 
     * auto generate an access token that will be used by the device
     * for security purposes.
     */
    public void setRefreshToken(char[] refreshToken) {
        // Stores the given array without a copy. clear() will zero the caller's array too.
        this.refreshToken = refreshToken;
    }
    
    /**
     * Zeros the refresh token.
     */
    public void clear() {
        // Overwrites every character with zero, then drops the reference. A second call finds null
        // and does nothing.
        if (refreshToken != null) {
            Arrays.fill(refreshToken, (char) 0);
            refreshToken = null;
        }
    }

}
