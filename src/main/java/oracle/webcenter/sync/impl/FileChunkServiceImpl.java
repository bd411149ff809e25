/*
 * Reads and sets file chunk configuration through two content server services. A GET returns the
 * configuration, optionally for one user, as a FileChunkConfig built from the response's local
 * data. A POST stores per-user limits. Client errors from either call are rethrown as sync
 * exceptions.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.FileChunkService;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.FileChunkConfig;

public class FileChunkServiceImpl extends BaseService implements FileChunkService {
    public FileChunkServiceImpl(SyncClient syncClient) {
        // The client is cast to SyncClientImpl, so passing any other SyncClient implementation
        // throws ClassCastException.
        super((SyncClientImpl) syncClient);
    }

    @Override
    public FileChunkConfig getFileChunkConfig(String userName) {
        try {
            IdcRequestBuilder requestBuilder = idcGET("GET_FILECHUNK_CONFIG");
            // With a null user name, the request carries no dUserID parameter.
            if (userName != null) {
                requestBuilder.param("dUserID", userName);
            }
            DataObject resultSet = requestBuilder.executeSimple().getLocalData();
            return new FileChunkConfig(resultSet);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("GET_FILECHUNK_CONFIG error", e);
        }
    }

    @Override
    public void setUserFileChunkConfig(String userName, Long usersTempQuota, Integer usersTempExpirationDays, Integer usersTempExtensionLimit) {
        try {
            IdcRequestBuilder requestBuilder = idcPOST("SET_FILECHUNK_USER_CONFIG");
            requestBuilder.param("dUserID", userName);
            // Each limit is sent only when given, so a null leaves that parameter out of the
            // request.
            if (usersTempQuota != null) {
                requestBuilder.param("dUserTempQuota", usersTempQuota.longValue());
            }
            if (usersTempExpirationDays != null) {
                requestBuilder.param("dUserTempExpiration", usersTempExpirationDays.intValue());
            }
            // The extension limit is also left out when negative, so a value of -1 sends nothing.
            if (usersTempExtensionLimit != null && usersTempExtensionLimit >= 0) {
                requestBuilder.param("dUserTempExtensionLimit", usersTempExtensionLimit.intValue());
            }

            requestBuilder.executeSimple().getLocal("dContainerName");
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("SET_FILECHUNK_USER_CONFIG error", e);
        }
    }
}
