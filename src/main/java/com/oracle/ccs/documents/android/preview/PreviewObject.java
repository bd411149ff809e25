/*
 * Wraps one previewable item that comes either from the Docs sync model (a File, optionally a
 * shortcut to it) or from a CaaS item, and answers identity, revision, type and permission
 * questions the same way for both. The isDocsItem flag fixed by the constructor chooses which
 * backing object each getter reads. Most Docs-side getters dereference docsFile without a null
 * check, so a shortcut-only object needs setDocsFile before them. CaaS objects build ids from the
 * CaaS item id plus a fixed prefix and use the last accessed server account.
 */
package com.oracle.ccs.documents.android.preview;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAdvancedVideo;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.SVGUtils;

import java.io.Serializable;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfo;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.VirusScanEnum;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is a datastructure to represents all the attributes of a file in Android Preview module.
 * It can hold either an Sync File or CaaS file.
 */
public class PreviewObject implements Serializable
{
    /**
     * The type of mime type indicating how the item should be displayed.
     */
    public static enum ViewerType
    {
        VIDEO,
        VIDEO_ADVANCED,
        AUDIO,
        CONTENT_ITEM,
        DOCUMENT
    }

    /**
     * True for both File constructors and false for the CaaS one; no setter changes it, so
     * setDocsFile and setCaasItem never switch an object between the two kinds.
     */
    private boolean isDocsItem;
    private File docsFile;
    /**
     * Set only by the shortcut constructor; when present it makes isDocsShortcutItem true and
     * makes the downloading key use the shortcut's own id and revision.
     */
    private File shortcutDocsFile;
    private CaasItem caasItem;
    private String caasItemLanguageVariationSetId;
    /**
     * Stays -1 until setConversationId runs on a CaaS object; isCaasItemConversationSet records
     * that the call happened, which hasItemSet requires even if the id passed is -1.
     */
    private long caasItemConversationId = -1;
    private boolean isCaasItemConversationSet = false;
    /**
     * Built lazily by getDownloadingFileKey and kept; later setDocsFile or setCaasItem calls do
     * not rebuild it.
     */
    private DownloadingFileKey downloadingFileKey = null;


    public PreviewObject(CaasItem _caasItem)
    {
        docsFile = null;
        caasItem = _caasItem;
        isDocsItem = false;
    }

    public PreviewObject(File _docsFile)
    {
        docsFile = _docsFile;
        caasItem = null;
        isDocsItem = true;
    }

    /**
     * With _isShortcut true only shortcutDocsFile is set and docsFile stays null, so hasItemSet
     * returns false until setDocsFile supplies the target file.
     */
    public PreviewObject(File _file, boolean _isShortcut)
    {
        if (_isShortcut)
        {
            shortcutDocsFile = _file;
        }
        else
        {
            docsFile = _file;
        }
        caasItem = null;
        isDocsItem = true;
    }

    public File getDocsFile()
    {
        return docsFile;
    }

    public void setDocsFile(File _docsFile)
    {
        docsFile = _docsFile;
    }

    public File getDocsShortcutFile()
    {
        return shortcutDocsFile;
    }

    public File getDocsShortCutFileOrRealFile()
    {
        // Prefers the shortcut when one exists; otherwise returns docsFile, which may be null.
        return shortcutDocsFile == null ? docsFile : shortcutDocsFile;
    }

    public VirusScanEnum getVirusScanStatus()
    {
        // Any object without docsFile, including every CaaS object, reports UNAVAILABLE.
        return docsFile != null ? docsFile.getVirusScanStatus() : VirusScanEnum.UNAVAILABLE;
    }

    public boolean isInfectedOrBlocked()
    {
        return VirusScanStatus.isInfectedOrBlocked(docsFile);
    }

    public CaasItem getCaasItem()
    {
        return caasItem;
    }

    public CaasDigitalAsset getCaasDigitalAsset()
    {
        return (caasItem instanceof CaasDigitalAsset) ? (CaasDigitalAsset)caasItem : null;
    }

    public AdvancedVideoInfo getAdvancedVideoInfo()
    {
        CaasDigitalAsset digitalAsset = getCaasDigitalAsset();
        return digitalAsset != null ? digitalAsset.getAdvancedVideoInfo() : null;
    }

    public void setCaasItem(CaasItem _caasItem)
    {
        caasItem = _caasItem;
    }

    public void setCaasItemLanguageVarSetId(String _caasItemLVS)
    {
        caasItemLanguageVariationSetId = _caasItemLVS;
    }

    public ResourceId getResourceId()
    {
        // CaaS ids pair the last accessed account with the prefixed id, so CaaS id "abc" gives
        // "arCaaSGUID:abc"; a new ResourceId is built on each call.
        return isDocsItem ? docsFile.getResourceId() : new ResourceId(ServerAccountManager.getLastAccessedAccountId(), getPrefixedId());
    }

    public ResourceId getResolvedResourceId()
    {
        // CaaS items have no separate resolved id, so they reuse getResourceId.
        return isDocsItem ? docsFile.getResolvedResourceId() : getResourceId();
    }

    public String getPrefixedId()
    {
        return isDocsItem ? docsFile.getId() : getPrefixedCAASId();
    }

    public String getGUID()
    {
        // strip the id prefix of docs items
        return isDocsItem ? docsFile.getId().substring(10) : getCaasItem().getId();
    }

    private String getPrefixedCAASId()
    {
        return ("arCaaSGUID:" + getCaasItem().getId());
    }

    public String getCAASGUID()
    {
        // Docs items carry a CaaS GUID only when they are assets or content items, read through a
        // cast to Asset; plain Docs files give null.
        if (!isDocsItem)
            return getCaasItem().getId();

        if (isDocsItemAnAsset())
        {
            return ((Asset)docsFile).getARCaaSGUID();
        }
        return null;
    }

    public String getRevisionId()
    {
        // For CaaS items this is the CaaS version, while getDocsRevisionId returns the item's Docs
        // version; for Docs items both return the file revision.
        return isDocsItem ? docsFile.getRevisionId() :  getCaasItem().getVersion() ;
    }

    public String getDocsRevisionId()
    {
        return isDocsItem ? docsFile.getRevisionId() : getCaasItem().getDocsVersion();
    }

    public boolean isPreviewingCurrentVersion()
    {
        // CaaS items always count as the current version.
        return !isDocsItem || (docsFile != null && docsFile.isCurrentRevision());
    }

    public void setConversationId(long conversationId)
    {
        if (!isDocsItem)
        {
            caasItemConversationId = conversationId;
        }
        else
        {
            // A Docs item that is not an asset drops the id, yet the flag below is still set.
            if (isDocsItemAnAsset())
                docsFile.setConversationId(conversationId);
        }
        isCaasItemConversationSet = true;
    }

    public long getConversationId()
    {
        return this.isDocsItem ? docsFile.getConversationId() : caasItemConversationId;
    }

    public String getName()
    {
        return isDocsItem ? docsFile.getName() : getCaasItem().getName();
    }

    /**
     * Get the key for downloading file
     * @return for docs shortcuts, this is the resource id of shortcut itself otherwise it is the resourceId of self.
     */
    public DownloadingFileKey getDownloadingFileKey()
    {
        // The key is computed once from whichever item is set at the first call.
        if( downloadingFileKey == null )
        {
            if( isDocsShortcutItem() )
            {
                downloadingFileKey = new DownloadingFileKey(getDocsShortcutFile().getResourceId(),
                        getDocsShortcutFile().getRevisionId());
            }
            else
            {
                downloadingFileKey = new DownloadingFileKey(getResourceId(), getRevisionId());
            }
        }
        return downloadingFileKey;
    }

    public boolean matchesIds(String prefixedId, String revisionId)
    {
        if (isDocsItem)
        {
            if (docsFile != null)
            {
                // Docs items must match both id and revision; StringUtils.equals counts two nulls
                // as equal.
                return StringUtils.equals(getPrefixedId(), prefixedId)
                   && StringUtils.equals(getRevisionId(), revisionId);
            }
            return false;
        }
        else
        {
            if (getCaasItem() != null)
            {
                // CaaS items compare only the prefixed id, so revisionId is ignored.
                return StringUtils.equals(getPrefixedId(), prefixedId);
            }
            return false;
        }
    }

    /**
     * Returns true if this object is pointing at an item, meaning the item is set.
     */
    public boolean hasItemSet()
    {
        if (isDocsItem)
        {
            return docsFile != null;
        }
        else
        {
            // A CaaS object counts as set only after setCaasItem, setCaasItemLanguageVarSetId and
            // setConversationId have all supplied their values.
            return getCaasItem() != null && caasItemLanguageVariationSetId != null && isCaasItemConversationSet;
        }
    }

    public boolean isDocsItem()
    {
        return isDocsItem;
    }

    public boolean isDocsShortcutItem()
    {
        return isDocsItem && shortcutDocsFile != null;
    }

    public boolean isDocsItemAnAsset()
    {
        return (isDocsItem && (StringUtils.equals(docsFile.getType(), "content_item")
                || StringUtils.equals(docsFile.getType(), "asset")));
    }

    public boolean isDocsItemTypeFile()
    {
        return (isDocsItem && StringUtils.equals(docsFile.getType(), "file"));
    }

    public boolean isContentItem()
    {
        // A CaaS item is a content item exactly when it is not a digital asset.
        return isDocsItem ? StringUtils.equals(docsFile.getType(), "content_item") : !getCaasItem().isDigitalAsset();
    }

    public boolean isAsset()
    {
        // Every CaaS object counts as an asset.
        return !isDocsItem || isDocsItemAnAsset();
    }

    public boolean isWebpFile()
    {
        return StringUtils.equalsIgnoreCase(getFileExtension(), "webp");
    }

    public boolean isSVGFile()
    {
        return SVGUtils.isSvgExt(getFileExtension());
    }

    public ViewerType getViewerType()
    {
        String mimeType = getMimeType();
        // The content item check runs first, so a content item whose name has a video extension
        // still gets CONTENT_ITEM; the mime type comes from the name's extension.
        if (isContentItem())
        {
            return ViewerType.CONTENT_ITEM;
        }
        else if (StringUtils.startsWith(mimeType, "audio"))
        {
            return ViewerType.AUDIO;
        }
        else if (StringUtils.startsWith(mimeType, "video"))
        {
            ViewerType type = ViewerType.VIDEO;
            // Advanced video needs the player switch, a set caasItem and an advanced video item;
            // Docs files normally have no caasItem, so they log a severe message and fall back to
            // VIDEO.
            if (PreviewFragmentAdvancedVideo.useKalturaPlayer())
            {
                if (caasItem == null)
                {
                    PreviewFragmentAdvancedVideo.logSevere( "Caas item not set, unable to detect advanced video state!");
                }
                else if (caasItem.isAdvancedVideo())
                {
                    PreviewFragmentAdvancedVideo.log( "Use advanced video preview...");
                    type = ViewerType.VIDEO_ADVANCED;
                }
            }
            return type;
        }
        else
        {
            return ViewerType.DOCUMENT;
        }
    }

    public String getPreviewScreenTitle()
    {
        String title = null;
        if (isDocsItem && docsFile != null)
        {
            // Plain files keep their extension while assets and content items drop it, e.g.
            // "clip.mp4" shows as "clip"; the title is null when the backing item is missing.
            title = isDocsItemTypeFile() ? docsFile.getName() :
                FilenameUtils.getBaseName(docsFile.getName());
        }
        else if (!isDocsItem && caasItem != null)
        {
            title = FilenameUtils.getBaseName(getCaasItem().getName());
        }
        return title;
    }

    public String getFileExtension()
    {
        return isDocsItem ? docsFile.getExtension() : FilenameUtils.getExtension(getCaasItem().getName());
    }

    public boolean isPDFFile()
    {
        // Substring match on the mime type, so "application/pdf" qualifies.
        return StringUtils.contains(getMimeType(), "pdf");
    }

    public boolean isEncryptedPDFFile()
    {
        // Encryption is known only for Docs files, so CaaS PDFs always report false.
        return isPDFFile() && isDocsItem && docsFile.isPDFEncryptedFile();
    }

    public String getMimeType()
    {
        return MimeTypeUtil.getMimeTypeFromFileName(getName());
    }

    public boolean isInTrash()
    {
        return isDocsItem && docsFile.isInTrash();
    }

    public SyncClient getSyncClientForItem()
    {
        if (isDocsItem)
        {
            // Docs items use the client of the account the file belongs to.
            return SyncClientManager.getClient(docsFile.getServerAccountId());
        }
        else
        {
            //for caas item, use the client of the last accessed account.
            return SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId());
        }
    }

    public boolean hasDownloadCapability() {
        // CaaS items are always treated as downloadable.
        return !isDocsItem || docsFile.getCapability(CapabilityEnum.DOWNLOAD);
    }

    public String getARLanguageValue()
    {
        // Only Docs content items carry a language, read through a cast to Asset; Docs assets and
        // plain files fall through to null.
        if (isDocsItem && StringUtils.equals(docsFile.getType(), "content_item"))
        {
            return ((Asset) docsFile).getARLanguageValue();
        }

        if (!isDocsItem && !getCaasItem().isDigitalAsset())
        {
            // CaaS content items give their language; digital assets give null.
            return ((CaasContentItem) getCaasItem()).getLanguage();
        }

        return null;
    }

    public String getARLanguageVariationSetId()
    {
        if (isDocsItem)
        {
            return ((Asset) docsFile).getARLanguageVariationSetId();
        }

        // CaaS objects return the value from setCaasItemLanguageVarSetId, null until it is called.
        return caasItemLanguageVariationSetId;
    }

    public String getPrefixedRepositoryId()
    {
        if (isDocsItem && isAsset())
        {
            // Docs assets return the repository id as stored on the Asset, with no prefix added.
            return ((Asset) docsFile).getRepositoryId();
        }
        else if (!isDocsItem)
        {
            // CaaS repository ids get the "fFolderGUID:" prefix, so repository "r1" gives
            // "fFolderGUID:r1".
            return "fFolderGUID:"+getCaasItem().getRepositoryId();
        }
        return null;
    }

    public boolean hasExternalUsersAccess()
    {
        // False for every CaaS object and for a Docs object without docsFile; the same holds for
        // hasExternalLinks.
        return docsFile != null && docsFile.getHasExternalUserAccess();
    }

    public boolean hasExternalLinks()
    {
        return docsFile != null && docsFile.getHasExternalLinks();
    }
}
