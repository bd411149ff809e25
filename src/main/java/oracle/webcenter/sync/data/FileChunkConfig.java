package oracle.webcenter.sync.data;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

/**
 * File configuration utilized by File Chunked IO.
 * 
 */
public class FileChunkConfig {
    public final int CachedChunkCount;
    public final long CachedChunkUsage;
    public final int ChunkExpiryTimeSeconds;
    public final int ChunkExtensionLimit;
    public final long ChunkQuota;
    public final String DefaultStorageRule;
    public final int SoftExpirySeconds;

    /**
     * Creates an instance of {@link FileChunkConfig} given a {@link DataObject}
     * {@code obj}.
     * 
     * @param obj
     *            data object
     */
    public FileChunkConfig(DataObject obj) {
        // Each value is read by name. A missing number becomes 0, so 0 cannot be told apart from
        // an absent setting. DefaultStorageRule has no default here.
        IdcDataObjectWrapper w = new IdcDataObjectWrapper(obj);
        CachedChunkCount = w.getInteger("CachedChunkCount", 0);
        CachedChunkUsage = w.getLong("CachedChunkUsage", 0L);
        ChunkExpiryTimeSeconds = w.getInteger("ChunkExpiryTimeSeconds", 0);
        ChunkExtensionLimit = w.getInteger("ChunkExtensionLimit", 0);
        ChunkQuota = w.getLong("ChunkQuota", 0L);
        DefaultStorageRule = w.getString("DefaultStorageRule");
        SoftExpirySeconds = w.getInteger("SoftExpirySeconds", 0);
    }
}
