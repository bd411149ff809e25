/*
 * Static helpers for document items. Thumbnail clicks on chats, documents or versions are reduced
 * to one version, which becomes a resource id for the last-used account and is passed to
 * WebUrlActivity. Cloud-copied content is classified, and getCloudServiceViewLink chooses between
 * its browse URL and a deep link, using an intent query to see whether any app handles the deep
 * link.
 */
package com.oracle.ccs.mobile.android.document;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.oracle.ccs.documents.android.WebUrlActivity;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.List;

import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.cs.enums.XCSAdapterType;
import welvatec.common.modules.document.infos.XContentInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.object.infos.XObjectInfo;

public class DocumentHelper
{
    public static void handleThumbnailClick(XVersionInfo versionInfo)
    {
        // The document GUID is mapped to a document id, while the version string and hybrid link
        // id pass unchanged to the public-link password check.
        String fJson = versionInfo.ContentServerDocumentGUID;
        
        String artifactId = versionInfo.ContentServerDocumentVersion;
        String documentId = IdMapper.idFromFileGUID(fJson);
        
        String lastAccountId = ServerAccountManager.getLastAccessedAccountId();
        ResourceId id = new ResourceId(lastAccountId, documentId);
        WebUrlActivity.checkForPublicLinkPassword(id, artifactId, versionInfo.ContentServerHybridLinkID);
    }

    
    public static void handleThumbnailClick( Context context, XChatInfo chatInfo )
    {
        // Only a chat whose attached artifact is a version leads to a call; any other chat is
        // ignored.
        if ( chatInfo.AssociatedArtifactInfo != null && chatInfo.AssociatedArtifactInfo instanceof XVersionInfo )
            DocumentHelper.handleThumbnailClick( (XVersionInfo)chatInfo.AssociatedArtifactInfo );
    }
    
    public static void handleThumbnailClick( Context context, XObjectInfo objectInfo )
    {
        XVersionInfo versionInfo = null;
        
        // The version comes from a chat's attached artifact, a document's head version, or the
        // object itself; other types, or a null result, end without any call.
        if ( objectInfo instanceof XChatInfo )
        {
            XChatInfo chatInfo = (XChatInfo)objectInfo;
            if ( chatInfo.AssociatedArtifactInfo != null && chatInfo.AssociatedArtifactInfo instanceof XVersionInfo )
                versionInfo = (XVersionInfo)chatInfo.AssociatedArtifactInfo;
        }
        else if ( objectInfo instanceof XDocumentInfo )
            versionInfo = ((XDocumentInfo)objectInfo).HeadVersionInfo;
        else if ( objectInfo instanceof XVersionInfo )
            versionInfo = ((XVersionInfo)objectInfo);
        
        if( versionInfo != null )
            handleThumbnailClick(versionInfo);
    }
        

    /**
     * Check if its a cloud service doc
     * @param cInfo
     * @return
     */
    public static boolean isCloudServiceDoc(XContentInfo cInfo)
    {
        return (cInfo != null && cInfo.CSCopiedFromCSServerID != null);
    }

    /**
     * Check if cloud doc can be downloaded
     * @param cInfo
     * @return
     */
    public static boolean isCloudServiceDocDownloadable(XContentInfo cInfo)
    {
        // A null cInfo is not a cloud doc, so the first term returns true before any field is
        // read; a cloud doc with a non-blank external view link is downloadable only when its
        // adapter type is COPY.
        return (!isCloudServiceDoc(cInfo) ||                        // or non-cloud doc too
                !StringUtil.isNotBlank(cInfo.CSAndroidExternalViewLink) ||  //low resolution image cases
                cInfo.CSAdapterType == XCSAdapterType.COPY);        // or a copy doc
    }

    public static boolean isDocumentsAppInstalled(String deeplink)
    {
        Context context = GlobalContext.getContext();
        // checks whether any app is available to accept the orcldocs deep link intent
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( Uri.parse(deeplink) );
        
        // Any resolving activity counts, so this answers whether some installed app claims the
        // link, not which one.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities( intent, PackageManager.GET_SIGNATURES );
        
        if ( activities.size() > 0 )    return true;
        
        return false;
    }
    
    /**
     * Get the view link
     * @param cInfo
     * @return
     */
    public static String getCloudServiceViewLink(XContentInfo cInfo)
    {
        // Null or non-cloud content gets null; otherwise the browse URL is the fallback.
        if (!isCloudServiceDoc(cInfo)) return null;
        String link = cInfo.CSCopiedFromBrowseURL;

        if (StringUtil.isNotBlank(cInfo.CSAndroidExternalViewLink))
        {
            String deeplink = cInfo.CSAndroidExternalViewLink;
            if (!deeplink.contains("orcldocs://"))
            {
                deeplink = deeplink.replace("orcldocs:", "orcldocs://");
            }
            
            // The query uses the stored link; only when it resolves does the normalized deep link
            // replace the browse URL.
            if (isDocumentsAppInstalled(cInfo.CSAndroidExternalViewLink))
                link = deeplink;
        }

        return link;
    }
}
