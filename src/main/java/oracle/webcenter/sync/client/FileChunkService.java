/*
 * Contract for reading a user's file-chunk settings and for setting that user's temporary quota,
 * expiry days and extension limit.
 */
package oracle.webcenter.sync.client;

import oracle.webcenter.sync.data.FileChunkConfig;

public interface FileChunkService {

    FileChunkConfig getFileChunkConfig(String userName);

    void setUserFileChunkConfig(String userName, Long usersTempQuota, Integer usersTempExpirationDays, Integer usersTempExtensionLimit);
}
