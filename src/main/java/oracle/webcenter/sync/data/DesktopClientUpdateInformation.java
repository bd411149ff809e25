package oracle.webcenter.sync.data;

import java.util.Map;

/**
 * Encapsulates data used to determine if the current client version
 * should be upgraded.
 * 
 */
public final class DesktopClientUpdateInformation {

    /**
     * Keys looked up in otherInformation. A key that is absent leaves the matching update URL
     * null.
     */
    private static final String DesktopWindowsClientUpdateURL = "DesktopWindowsClientUpdateURL";
    private static final String DesktopMacOSXClientUpdateURL = "DesktopMacOSXClientUpdateURL";

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final ClientVersion minimumMacOSXClientVersion;
    private final ClientVersion minimumWindowsClientVersion;
    private final ClientVersion latestMacOSXClientVersion;
    private final ClientVersion latestWindowsClientVersion;
    private final String windowsClientUpdateURL;
    private final String macOSXClientUpdateURL;
    private final String downloadAppsURL;
    
    /**
     * Construct a {@link DesktopClientUpdateInformation} from the Windows and Mac OS X client versions.
     * 
     * @param latestMacOSXVersion The latest Mac OS X desktop client version.
     * @param latestWindowsVersion The latest Windows desktop client version.
     * @param minimumMacOSXVersion The minimum allowed Mac OS X desktop client version.
     * @param minimumWindowsVersion The minimum allowed Windows desktop client version.
     * @param otherInformation Other properties associated with the given version such as the client
     *                         update URL.
     * @param downloadAppsURL The download URL.
     * 
     */
    public DesktopClientUpdateInformation(String latestMacOSXVersion, String latestWindowsVersion,
            String minimumMacOSXVersion, String minimumWindowsVersion, Map<String, String> otherInformation,
            String downloadAppsURL) {

        // All four versions are wrapped as ClientVersion objects before the URL lookups. Any
        // failure here happens before otherInformation is read.
        this.latestMacOSXClientVersion = new ClientVersion(latestMacOSXVersion);
        this.latestWindowsClientVersion = new ClientVersion(latestWindowsVersion);
        this.minimumMacOSXClientVersion = new ClientVersion(minimumMacOSXVersion);
        this.minimumWindowsClientVersion = new ClientVersion(minimumWindowsVersion);

        // otherInformation must be non-null, because get is called on it directly. Any other
        // entries in the map are ignored.
        windowsClientUpdateURL = otherInformation.get(DesktopWindowsClientUpdateURL);
        macOSXClientUpdateURL = otherInformation.get(DesktopMacOSXClientUpdateURL);
        this.downloadAppsURL = downloadAppsURL;
    }

    /**
     * Returns the latest Mac OS X desktop client version.
     */
    public ClientVersion getLatestMacOSXClientVersion() {
        return latestMacOSXClientVersion;
    }

    /**
     * Returns the latest Windows desktop client version.
     */
    public ClientVersion getLatestWindowsClientVersion() {
        return latestWindowsClientVersion;
    }

    /**
     * Returns the minimum allowed Mac OS X desktop client version.
     */
    public ClientVersion getMinimumMacOSXClientVersion() {
        return minimumMacOSXClientVersion;
    }

    /**
     * Returns the minimum allowed Windows desktop client version.
     */
    public ClientVersion getMinimumWindowsClientVersion() {
        return minimumWindowsClientVersion;
    }

    /**
     * Returns the URL to update the Windows client.
     */
    public String getWindowsClientUpdateURL() {
        return windowsClientUpdateURL;
    }

    /**
     * Returns the URL to update the Mac OS X client.
     */
    public String getMacOSXClientUpdateURL() {
        return macOSXClientUpdateURL;
    }

    /**
     * Returns the download URL.
     */
    public String getDownloadAppsURL() {
        return downloadAppsURL;
    }
}
