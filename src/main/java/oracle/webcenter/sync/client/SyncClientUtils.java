package oracle.webcenter.sync.client;

import java.io.File;
import java.net.URI;

import oracle.webcenter.sync.data.TenantConfig;
import oracle.webcenter.sync.exception.BlackListedItemException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.impl.IdMapper;
import oracle.webcenter.sync.impl.ItemsServiceImpl;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Public methods for classes which would like to reuse existing logic for common operations.
 */
public final class SyncClientUtils {
    private SyncClientUtils() { }

    /**
     * Validates item name. Throws exception if validation fails.
     * <p><strong>Note:</strong> If your UI supports renaming file extension,
     * it is recommended to validate the file name without extension -
     * when it is passed to {@link #validateFileForUpload(java.io.File, oracle.webcenter.sync.data.TenantConfig)}
     * the extension will be validated for blacklisted extensions.
     *
     * @param name File/folder name to validate
     * @param isFolder Whether the item is a folder
     * @throws InvalidNameException when invalid name is given
     */
    public static void validateItemName(final String name, final boolean isFolder) throws InvalidNameException {
        ItemsServiceImpl.validateItemName(name, isFolder);
    }

    /**
     * Pre-upload check that fails when the file's extension is in the blacklist, or when the file's size
     * is greater than the max file size allowed.
     *
     * @param name File name (without path prefix)
     * @param size File size
     * @param tenantConfig Tenant config
     * @throws InvalidNameException when invalid name is given
     * @throws BlackListedItemException when file's extension is in the blacklist
     * @throws MaxFileSizeExceededException when file size is greater than the max file size allowed
     */
    public static void validateFileForUpload(final String name, final long size,
                                 final TenantConfig tenantConfig)
            throws InvalidNameException,
            BlackListedItemException,
            MaxFileSizeExceededException
    {
        // The name is checked before the tenantConfig null test, so name rules apply even when no
        // config is given.
        ItemsServiceImpl.validateItemName(name, false);

        // With a null tenantConfig, both the extension check and the size check are skipped.
        if (null != tenantConfig) {
            // The extension has no dot and keeps its case. For example, "a.tar.gz" gives "gz" and
            // "README" gives an empty string.
            final String extension = FilenameUtils.getExtension(name);
            if (tenantConfig.getExtensionBlacklist().contains(extension)) {
                throw new BlackListedItemException();
            }
            final long maxFileSize = tenantConfig.getMaxFileSize();
            // Zero or a negative maximum means no limit. A size equal to the limit passes; with a
            // limit of 1000, a size of 1000 is accepted and 1001 throws.
            if (maxFileSize > 0 && size > maxFileSize) {
                final Object[] messageArgs = { size, maxFileSize };
                MaxFileSizeExceededException exception =
                        new MaxFileSizeExceededException(
                                SyncExceptionFactory.getMessage(null,
                                        "File size {0} is greater than maximum allowed file size of {1}",
                                        messageArgs
                                ), null);
                // The raw size and limit are kept on the exception so callers can format their own
                // message.
                exception.setMessageArgs(messageArgs);
                throw exception;
            }
        }
    }

    /**
     * Pre-upload check that fails when the file's extension is in the blacklist, or when the file's size
     * is greater than the max file size allowed.
     *
     * @param file File to use when checking before upload.
     * @param tenantConfig Tenant config
     * @throws InvalidRequestException name is invalid
     */
    public static void validateFileForUpload(final File file, final TenantConfig tenantConfig)
            throws InvalidRequestException {
        // File.length() returns 0 for a missing file, so a missing file passes the size check and
        // only its name is validated.
        validateFileForUpload(file.getName(), file.length(), tenantConfig);
    }

    /**
     * Checks if the given item is a special folder that represents a root folder of the user.
     * @param itemId Item ID to test.
     * @return True when the given ID represents the root folder of a user.
     */
    public static boolean isItemInRootFolder(final String itemId) {
        // A null itemId matches none of the three tests and returns false.
        return StringUtils.equals(itemId, "@cloudHome") ||
               StringUtils.equals(itemId, "@me") ||
               StringUtils.startsWith(itemId, IdMapper.idFromFolderGUID("F:USER"));
    }

    /**
     * Resolves the given endpoint URL which is defined <b>relative</b> to the service's base URL.
     * @param baseServiceURI Base service URL
     * @param endpoint Endpoint URL to resolve
     * @return Resolved URL.
     */
    public static URI resolveRelativeToServiceRoot(final URI baseServiceURI, final String endpoint) {
        final String endpointWithoutSlash = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;

        final URI serviceRoot = getServiceRootFromEndpointURI(baseServiceURI);
        final String serviceRootPath = serviceRoot.getPath();
        // The joined string is an absolute path, so resolve replaces the whole path of the service
        // root.
        return serviceRoot.resolve(serviceRootPath.endsWith("/")
                ? serviceRootPath + endpointWithoutSlash
                : serviceRootPath + "/" + endpointWithoutSlash);
    }

    /** Strips the last path segment from the URI; a URI without a path is returned as is. */
    public static URI getServiceRootFromEndpointURI(final URI endpointUri) {
        final String endpointUriPath = endpointUri.getPath();
        if (endpointUriPath.isEmpty()) {
            return endpointUri;
        }

        String stringValue = endpointUri.toString();
        int i = stringValue.lastIndexOf("/");
        return URI.create(i != -1 ? stringValue.substring(0, i) : stringValue);
    }
}
