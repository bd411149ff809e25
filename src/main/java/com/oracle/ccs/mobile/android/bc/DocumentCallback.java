/*
 * Reacts to document events from the client module. Removals, new versions and version updates are
 * forwarded to the activity stack. Ready renditions invalidate cached thumbnails. Version entry
 * and exit maintain the shared location cache, keyed by user ID. The remaining document and
 * version events are received and ignored.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import com.oracle.ccs.mobile.Document;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.image.DocumentThumbnailDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImageType;

import welvatec.client.modules.document.XDocumentModuleClientEvents;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionEnterInfo;
import welvatec.common.modules.document.infos.XVersionExitInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.user.infos.XUserInfo;

final class DocumentCallback extends BaseCallback implements XDocumentModuleClientEvents
{
	public DocumentCallback (Application app)
	{
		super(app);
	}

	@Override
	public void notifyDocumentBusy (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyDocumentDeleted (XDocumentInfo doc)
	{
	}

	@Override
	public void notifyDocumentLocked (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyDocumentUnbusy (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyDocumentUnlocked (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyDocumentUnremoved (XDocumentInfo doc)
	{
	}

	@Override
	public void notifyDocumentUpdated (XDocumentInfo doc)
	{
	}

	@Override
	public void notifyVersionCopied (XDocumentInfo doc, XVersionInfo version, XUserInfo user)
	{
	}

	@Override
	public void notifyVersionDeleted (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyVersionDownloaded (XDocumentInfo doc, XVersionInfo version, XUserInfo user)
	{
		// dont care
	}

	@Override
	public void notifyVersionRemoved (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyVersionUnremoved (XDocumentInfo doc, XVersionInfo version)
	{
	}

	@Override
	public void notifyVersionViewed (XDocumentInfo doc, XVersionInfo version, XUserInfo user)
	{
	}

	@Override
	public void notifyDocumentRemoved (XDocumentInfo doc)
	{
	    getActivityStackProxy().onDocumentRemoved (doc);
	}
	
	@Override
	public void notifyVersionAdded (XDocumentInfo doc, XVersionInfo version)
	{		
		getActivityStackProxy().onDocumentVersionAdded (doc, version);
	}

	@Override
	public void notifyVersionUpdated (XDocumentInfo doc, XVersionInfo version)
	{
		getActivityStackProxy().onDocumentVersionUpdated(doc, version);
	}

	/**
	 * Both the document ID and the version ID are invalidated, each as a DOCUMENT key with zero in
	 * its other two fields, so thumbnails cached under either ID are refreshed once renditions
	 * exist.
	 */
	@Override
	public void notifyVersionRenditionsReady (XDocumentInfo doc, XVersionInfo version)
	{
	    
	    ImageKey docKey = new ImageKey(doc.ID.toLong(), 0L, 0L, ImageType.DOCUMENT);
	    ImageKey versionKey = new ImageKey(version.ID.toLong(), 0L, 0L, ImageType.DOCUMENT);
	    
	    DocumentThumbnailDownloader.invalidateAllCaches(docKey);
	    DocumentThumbnailDownloader.invalidateAllCaches(versionKey);
	    
	}	

    /**
     * Location entry/exit.
     */
    @Override
    public void notifyVersionEntered(XVersionEnterInfo info)
    {
        // Only a null info is skipped; its UserID is read without a further check.
        if(info == null) return;
        
        // the user id
        long userId = info.UserID.toLong();
        
        // create the user's loc. object for processing
        Document doc = new Document(info);
        // Builds the same Document-based location that notifyVersionExited builds, so an exit can
        // find the entry added here.
        UserLocation loc = new UserLocation(doc);

        // first remove since we add
        s_locationCache.removeEnteredLocation(userId, loc);
        // add under the user id
        s_locationCache.addEnteredLocation(userId, loc);
    }    
    
    /**
     * Location entry/exit.
     */
    @Override
    public void notifyVersionExited(XVersionExitInfo info)
    {
        if(info == null) return;
        
        // the user id
        long userId = info.UserID.toLong();
        
        // create the user's loc. object for processing
        Document doc = new Document(info);
        // Built the same way as in notifyVersionEntered, so the removal targets the location that
        // the entry event added for this user.
        UserLocation loc = new UserLocation(doc);

        // remove from cache
        s_locationCache.removeEnteredLocation(userId, loc);
    }
	
}
