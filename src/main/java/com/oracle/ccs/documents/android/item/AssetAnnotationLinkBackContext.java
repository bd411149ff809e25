/*
 * A link-back context for an asset annotation: it adds two flags, editorHighlight and focusEditor,
 * which Gson reads and writes under those JSON names. Both constructors set both flags to true,
 * while parsing from JSON leaves an absent flag null. The getters turn null into false.
 * isAnnotation only tests whether editorHighlight is present.
 */
package com.oracle.ccs.documents.android.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oracle.ccs.mobile.android.conversation.ChatViaLink;
import com.oracle.ccs.mobile.util.GsonUtil;

import java.io.Serializable;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Asset;

public class AssetAnnotationLinkBackContext extends AssetLinkBackContext implements ChatViaLink.ItemInfo, Serializable {
    
    @Expose
    @SerializedName("editorHighlight")
    private Boolean editorHighlight;
    
    @Expose
    @SerializedName("focusEditor")
    private Boolean focusEditor;

    public AssetAnnotationLinkBackContext(CaasItem item, String tenantId) {
        super(item, tenantId);
        setEditorHighlight(true);
        setFocusEditor(true);
    }
    
    public AssetAnnotationLinkBackContext(Asset asset) {
        super(asset);
        setEditorHighlight(true);
        setFocusEditor(true);
    }

    /**
     * On any parsing exception the error is printed and null is returned, so callers must handle
     * null.
     */
    public static AssetAnnotationLinkBackContext getAssetAnnotationLinkBackContextFromJson(String json) {
        try {
            return GsonUtil.getGson().fromJson(json, AssetAnnotationLinkBackContext.class);
        }
        catch(Exception e) {
            System.out.println("Error parsing json into AssetAnnotationLinkBackContext:" + e);
            return null;
        }
    }

    public boolean isEditorHighlight() {
        // A flag missing from the parsed JSON stays null and reads as false.
        return editorHighlight != null ? editorHighlight.booleanValue() : false;
    }

    public void setEditorHighlight(boolean editorHighlight) {
        this.editorHighlight = editorHighlight;
    }

    public boolean isFocusEditor() {
        return focusEditor != null ? focusEditor.booleanValue() : false;
    }

    public void setFocusEditor(boolean focusEditor) {
        this.focusEditor = focusEditor;
    }
    
    @Override
    public boolean isAnnotation(){
        // Only presence matters: JSON with "editorHighlight": false still counts as an annotation,
        // and JSON without the key does not.
        return editorHighlight != null;
    }
}
