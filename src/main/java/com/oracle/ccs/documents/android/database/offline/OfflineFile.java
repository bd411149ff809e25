/*
 * Holds in memory the metadata for one locally stored file, mirroring the columns of the offline
 * file table. An instance is built either from an id alone, with every other field left at its
 * default until set, or from a sync File, whose account, name, revision, size, update and delete
 * capabilities and JSON serialized form are copied in by update. The same update call can later
 * refresh those fields without touching local state such as path, timestamp, encryption values or
 * sync status. The account and id pair is exposed as a ResourceId that is created on first request
 * and then cached.
 */
package com.oracle.ccs.documents.android.database.offline;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.Crypto;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import org.json.JSONException;

/**
 * Metadata for a file stored locally for offline viewing and editing of the file content on an
 * Android client.
 */
public final class OfflineFile {

    private static final Logger LOG = LogUtil.getLogger(OfflineFile.class);

    /**
     * The table's SYNC_STATUS column defaults to the name of UP_TO_DATE, matching this field's
     * default below.
     */
    public enum SyncStatus { UP_TO_DATE, MODIFIED_SERVER, MODIFIED_CLIENT }

    /**
     * Each flag is a separate bit, so they combine: both permissions together give 0x200 | 0x400 =
     * 0x600.
     */
    public static final int FLAG_UPDATE_PERMISSION = 0x200;
    public static final int FLAG_DELETE_PERMISSION = 0x400;

    private final String id;
    private String accountId;
    private String name;
    private String revisionId;
    private Calendar timestamp;
    private long size = 0;
    private String path;
    private String thumbnailUri;
    private String offlineIv;
    private Crypto.CipherType cipherType = Crypto.CipherType.AES_CIPHER;
    private String serializedForm;
    private boolean isSynced = false;
    private String localRevisionId;
    /**
     * A boxed Long, so it can be null like the nullable CHANGE_LOG_SEQ column.
     */
    private Long changeLogSeq;
    private SyncStatus syncStatus = SyncStatus.UP_TO_DATE;
    private boolean syncInProgress = false;
    private String syncError;

    private int flags = 0;

    private String etag;

    /**
     * Built from accountId and id on the first getResourceId call and reused afterwards.
     */
    private ResourceId resourceId;

    /**
     * Creates an offline file with the given ID.
     *
     * @param id The ID of the item.
     */
    public OfflineFile(String id) {
        this.id = id;
    }

    /**
     * The id comes from the file's resolved id and is final; update then fills the remaining
     * file-derived fields.
     */
    public OfflineFile(File file) {
        this.id = file.getResolvedId();
        update(file);
    }

    /**
     * Only the file-derived fields change here; path, timestamp, encryption values, sync state and
     * any flag bits other than the two permission bits are left as they were.
     */
    public void update(File file) {
        this.accountId = file.getServerAccountId();
        this.name = file.getName();
        this.revisionId = file.getRevisionId();
        this.size = file.getSize();

        // Permission flags are cleared and then set again from the current file's capabilities.
        flags &= ~(FLAG_UPDATE_PERMISSION | FLAG_DELETE_PERMISSION);
        // Example: flags 0x601 and a file with only UPDATE capability; the clearing step leaves
        // 0x001, then this adds 0x200, giving 0x201.
        if (file.getCapability(CapabilityEnum.UPDATE)) {
            addFlags(FLAG_UPDATE_PERMISSION);
        }
        if (file.getCapability(CapabilityEnum.DELETE)) {
            addFlags(FLAG_DELETE_PERMISSION);
        }

        // Fields assigned above remain changed if serialization fails; the error is logged, then
        // rethrown as an unchecked RuntimeException.
        try {
            serializedForm = OfflineSerializer.serialize(file);
        } catch (JSONException e) {
            String errorMsg = MessageFormat.format("Unable to serialize item id ''{0}''",
                                                   file.getResolvedId());
            LOG.log(Level.SEVERE, errorMsg, e);
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * Returns the value kept in offlineIv, which matches the OFFLINE_IV column.
     */
    public String getEncryptionInitialValue() {
        return offlineIv;
    }

    public void setEncryptionInitialValue(String offlineIv) {
        this.offlineIv = offlineIv;
    }

    public Crypto.CipherType getCipherType() {
        return cipherType;
    }

    public void setCipherType(Crypto.CipherType cipherType) {
        this.cipherType = cipherType;
    }

    public String getSerializedForm() {
        return serializedForm;
    }

    public void setSerializedForm(String serializedForm) {
        this.serializedForm = serializedForm;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public String getLocalRevisionId() {
        return localRevisionId;
    }

    public void setLocalRevisionId(String localRevisionId) {
        this.localRevisionId = localRevisionId;
    }

    public Long getChangeLogSeq() {
        return changeLogSeq;
    }

    public void setChangeLogSeq(Long changeLogSeq) {
        this.changeLogSeq = changeLogSeq;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
    }

    public String getSyncError() {
        return syncError;
    }

    public void setSyncError(String syncError) {
        this.syncError = syncError;
    }

    /**
     * True only when every bit of flag is set: with flags 0x200, checkFlag(0x600) is false; a flag
     * of 0 always gives true.
     */
    public boolean checkFlag(int flag) {
        return (flags & flag) == flag;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Bits are ORed in, so adding an already set flag has no effect.
     */
    public void addFlags(int flag) {
        flags |= flag;
    }

    public String getETag() {
        return etag;
    }

    public void setETag(String etag) {
        this.etag = etag;
    }

    /**
     * The cached object reflects the accountId held at the first call.
     */
    public ResourceId getResourceId() {
        if (resourceId == null) {
            resourceId = new ResourceId(accountId, id);
        }
        return resourceId;
    }
}
