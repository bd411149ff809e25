package com.oracle.ccs.documents.android.item;

import com.oracle.ccs.mobile.util.StringUtil;

// The possible conversation types associated with as chat item.
public enum ConversationType {
    DIGITAL_ASSET,
    CONTENT_ITEM,
    SITE,
    REGULAR_CONVERSATION,
    FILE_CONVERSATION,
    FOLDER_CONVERSATION;

    /**
     * A blank serviceType always gives REGULAR_CONVERSATION, whatever sObjectType is. The object
     * type is only checked for non-blank service types without the file or folder prefix.
     */
    public static ConversationType getConversationType(String serviceType, String sObjectType)
    {
        // conversations can be for files or folders and is indicated by the serviceType.
        // If CC service type is File or Folder, this is a file/folder converstaion else
        // it is a regular conversation
        if (StringUtil.isBlank(serviceType))
        {
            return REGULAR_CONVERSATION;
        }

        // This is a prefix match, so longer service types in these families still match. The file
        // prefix is tested first.
        if (serviceType.startsWith("oracle.documents.cloud.service.internal.file"))
        {
            return  FILE_CONVERSATION;
        }
        else if (serviceType.startsWith("oracle.documents.cloud.service.internal.folder"))
        {
            return FOLDER_CONVERSATION;
        }

        // end check for Documents service type
        // For non-Documents service type, check whether the sObjectType is DIGITAL_ASSET,
        // CONTENT_ITEM or SITE. If not, it is a regular conversation
        if (sObjectType != null && sObjectType.equals("DIGITAL_ASSET"))
        {
            return DIGITAL_ASSET;
        }
        if (sObjectType != null && sObjectType.equals("CONTENT_ITEM"))
        {
            return CONTENT_ITEM;
        }
        if (sObjectType != null && sObjectType.equals("SITE"))
        {
            return SITE;
        }
        return REGULAR_CONVERSATION;
    }
}
