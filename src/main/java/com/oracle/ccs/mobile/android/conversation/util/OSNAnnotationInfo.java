/*
 * Holds the public fields describing an object to annotate and exposes them through the
 * ChatViaLink.ItemInfo getters; isAnnotation always returns true. isAsset is true only when
 * assetType is "digitalasset", and isCaasItem only when idType is "caas". getPrefixedId derives
 * the identifier used for the object from objectId, choosing its form by idType.
 */
package com.oracle.ccs.mobile.android.conversation.util;

import com.oracle.ccs.mobile.android.conversation.ChatViaLink;

import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds all the arguments necessary for doing annotations.
 */
public class OSNAnnotationInfo implements ChatViaLink.ItemInfo {
    public String objectName;
    public String objectVersion;
    public String objectType;
    public String idType;
    public String objectId;
    public boolean focusEditor;
    public boolean editorHighlight;
    public String language;
    public String renditionName;
    public String assetType;

    @Override
    public String getIdType() {
        return idType;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getObjectVersion() {
        return objectVersion;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getRenditionName() {
        return renditionName;
    }

    @Override
    public boolean isAsset() {
        return "digitalasset".equals(assetType);
    }

    public boolean isCaasItem() {
        // A null idType counts as not caas.
        return idType != null && idType.equals("caas");
    }

    public String getPrefixedId() {
        String oracleSpacesId;
        String objId;

        // Strips one leading colon and writes the result back into objectId, so calling this
        // method changes the field; for example, ":abc" becomes "abc".
        if (StringUtils.startsWith(objectId, ":")) {
            objectId = StringUtils.substring(objectId, 1);
        }
        if (isCaasItem()) {
            // Caas IDs get the "arCaaSGUID:" prefix only when it is missing; for example, "x1"
            // becomes "arCaaSGUID:x1", while "arCaaSGUID:x1" is left unchanged.
            if (objectId != null && objectId.startsWith("arCaaSGUID:")) {
                oracleSpacesId = objectId;
            } else {
                oracleSpacesId = "arCaaSGUID:" + objectId;
            }
        } else {
            // Other IDs are returned as they are when IdMapper counts them as file IDs; otherwise
            // they are converted with idFromFileGUID.
            if (!IdMapper.isFileId(objectId)) {
                objId = IdMapper.idFromFileGUID(objectId);
            } else {
                objId = objectId;
            }
            oracleSpacesId = objId;
        }
        return oracleSpacesId;
    }

    @Override
    public boolean isAnnotation() {
        return true;
    }
}
