/*
 * Resolves a ResourceId to an Item by checking the application's in-memory item cache, then the
 * recent-files disk cache, and finally, only if the caller allows it, a blocking fetch through the
 * item cache. A hit on disk is copied into the in-memory cache, so the next lookup for that id
 * stops at the first step. Every miss or failure, including an entry marked deleted, is raised as
 * FileNotFoundException rather than returned as null.
 */
package com.oracle.ccs.documents.android.documentsprovider;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.file.FileDiskCache;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.log.LogUtil;

import java.io.FileNotFoundException;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

public final class FilesProviderItemCache {

    private static final Logger LOG = LogUtil.getLogger(FilesProviderItemCache.class);

    public Item get(final ResourceId itemId, final boolean fetchIfMissing)
            throws FileNotFoundException {

        final ItemCache itemCache = ContentApplication.appCtx().getItemCache();

        final ItemCache.Entry entry = itemCache.get(itemId);
        // A cached entry ends the lookup, so an entry marked deleted is reported as missing and is
        // not looked up on disk or fetched.
        if (entry != null) {
            if (entry.isDeleted()) {
                LOG.info("Item was deleted: " + itemId);
                throw new FileNotFoundException("Item was deleted");
            }
            return entry.getItem();
        }

        final FileDiskCache recentFilesCache = ContentApplication.appCtx().getRecentFilesCache();
        // With no recent-files cache available, this step is skipped and the lookup goes straight
        // to the fetch decision.
        if (recentFilesCache != null) {
            File file = recentFilesCache.get(itemId);
            if (file != null) {
                itemCache.put(file);
                return file;
            }
        }

        if (!fetchIfMissing) {
            LOG.warning("Item is not cached in memory or on disk: " + itemId);
            throw new FileNotFoundException("Item is not cached in memory or on disk");
        }

        // The second argument is 1 when IdMapper recognises the id as a file id and 0 otherwise.
        final Item item = itemCache.getItemBlocking(itemId, IdMapper.isFileId(itemId.id) ? 1 : 0);
        if (item == null) {
            throw new FileNotFoundException("Failed to retrieve item");
        }
        return item;
    }

    public void put(final Item item) {
        final ItemCache itemCache = ContentApplication.appCtx().getItemCache();
        itemCache.put(item);
    }
}
