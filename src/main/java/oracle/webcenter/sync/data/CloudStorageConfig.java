/*
 * Captures the server's cloud storage settings, either from a RIDC DataObject response or from
 * explicit values. All fields are public and final, so an instance never changes after
 * construction. In the DataObject path, numeric settings get -1 as their default, and strings are
 * taken as getString returns them.
 */
package oracle.webcenter.sync.data;

import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

public class CloudStorageConfig
{
    public final boolean cloudStorageConfigured;

    public final int sloTriggerThreshold;

    public final String sloFileSizeSegmentSizeTuples;

    public final int chunkExpiryTimeSeconds;

    public final int chunkExtensionLimit;

    public final String defaultStorageRule;

    public CloudStorageConfig(DataObject dataObject, ServerInfo serverInfo)
    {
        IdcDataObjectWrapper response = new IdcDataObjectWrapper(dataObject);
        // If the server supports CHECKIN_CHUNKED_GEN3, cloud storage counts as configured whatever
        // the isCloudStorageConfigured flag says. Otherwise the flag is read, with false as the
        // default.
        this.cloudStorageConfigured = serverInfo.supports(Feature.CHECKIN_CHUNKED_GEN3)? true: response.getBoolean("isCloudStorageConfigured", false);
        this.sloTriggerThreshold = response.getInteger("SLOTriggerThreshold", -1);
        this.sloFileSizeSegmentSizeTuples = response.getString("SLOFileSizeSegmentSizeTuples");
        this.chunkExpiryTimeSeconds = response.getInteger("ChunkExpiryTimeSeconds", -1);
        this.chunkExtensionLimit = response.getInteger("ChunkExtensionLimit", -1);
        this.defaultStorageRule = response.getString("DefaultStorageRule");
    }

    /**
     * Takes every value as given, with no server feature check, unlike the DataObject constructor.
     */
    public CloudStorageConfig(final boolean cloudStorageConfigured, final int sloTriggerThreshold,
            final String sloFileSizeSegmentTuples, final int chunkExpiryTimeSeconds, final int chunkExtensionLimit,
            final String defaultStorageRule)
    {
        this.cloudStorageConfigured = cloudStorageConfigured;
        this.sloTriggerThreshold = sloTriggerThreshold;
        this.sloFileSizeSegmentSizeTuples = sloFileSizeSegmentTuples;
        this.chunkExpiryTimeSeconds = chunkExpiryTimeSeconds;
        this.chunkExtensionLimit = chunkExtensionLimit;
        this.defaultStorageRule = defaultStorageRule;
    }
}
