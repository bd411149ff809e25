/*
 * Stores serialized File metadata in a DiskLruCache under the app cache directory, one JSON string
 * per resource. Keys are SHA-1 hex digests of the ResourceId, and OfflineSerializer writes and
 * reads the values. The cache evicts entries by the byte limit given at construction. If opening
 * fails, the field stays null: get then returns null, put does nothing and size reports 0.
 */
package com.oracle.ccs.documents.android.file;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.database.offline.OfflineSerializer;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.json.JSONException;

public final class FileDiskCache {
	private static final Logger LOG = LogUtil.getLogger(FileDiskCache.class);
	
	private DiskLruCache diskLruCache;
	
	public FileDiskCache(String cacheDirName, long maxSizeBytes) {
		Context appCtx = ContentApplication.appCtx();
		
		File cacheDirectory = FileSystemUtil.getCacheDirectory(appCtx);
		
		File cacheDir = new File(cacheDirectory, cacheDirName); // the fully qualified cache dir to use
		try {
			LOG.log(Level.FINE,"Creating disk cache at location: " + cacheDir.getPath());
			// App version 1 and one value per entry; that single value is read and written at
			// index 0.
			diskLruCache = DiskLruCache.open(cacheDir, 1, 1, maxSizeBytes);
		} catch(IOException ioe) {
			LOG.log(Level.SEVERE, "Error initializing file disk cache at " + cacheDir, ioe);
		}
	}

	private String convertKey(ResourceId resId) {
		// Hashing turns any resource id into a fixed-length hex string used as the cache key.
		return resId.sha1Hex();
	}

	public oracle.webcenter.sync.data.File get(ResourceId key) {
		if (diskLruCache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = diskLruCache.get(convertKey(key));
			if(snapshot != null) { // true if the entry exists
				String fileJSON = snapshot.getString(0);
				// A read or JSON parse failure is logged and treated as a miss, returning null.
				return OfflineSerializer.deserialize(fileJSON);
			}
		} catch(IOException ioe) {
			LOG.log(Level.SEVERE, "Error getting file disk cache entry", ioe);			
		} catch (JSONException je) {
			LOG.log(Level.SEVERE, "Error deserializing item", je);			
		}
		return null;
	}

	public void put(oracle.webcenter.sync.data.File file) {
		if (diskLruCache == null) {
			return;
		}
		DiskLruCache.Editor editor = null;
		
		try {
			// Serialization happens before the edit is opened, so a JSON failure leaves no editor
			// to abort.
			String fileJSON = OfflineSerializer.serialize(file);
			editor = diskLruCache.edit(convertKey(file.getResourceId()));
			// edit returns null while another edit of the same key is in progress, and the put is
			// then skipped.
			if (editor != null) {
				editor.set(0, fileJSON);
				editor.commit();
			}
		} catch (JSONException je) {
			LOG.log(Level.SEVERE, "Error serializing item", je);			
		} catch(IOException ioe) {
			LOG.log(Level.SEVERE, "Error putting file disk cache entry", ioe);			
		} finally {
			if (editor != null) {
				// Aborts the edit if set or commit threw, so the entry is not left locked for
				// later edits; after a successful commit this does nothing.
				editor.abortUnlessCommitted();
			}
		}
	}

	public void setMaxSize(long maxSizeBytes) {
		diskLruCache.setMaxSize(maxSizeBytes);
	}

	public long getMaxSize() {
		return diskLruCache.getMaxSize();
	}

	public long size() {
		return diskLruCache == null ? 0 : diskLruCache.size();
	}
}
