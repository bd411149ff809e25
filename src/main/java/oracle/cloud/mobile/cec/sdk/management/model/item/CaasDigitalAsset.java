/*
 * Models a digital asset returned by the Management API, keeping its asset-specific JSON as a raw
 * `fields` map next to the common item data inherited from CaasItem. getAssetFields turns that map
 * into the delivery SDK's DigitalAssetFields on first use and caches it. Most helpers delegate to
 * that cached object and return null when no map was loaded. Advanced video data comes from the
 * map when present, otherwise from the copy taken off a workflow item. Rendition URLs fall back to
 * one built from the thumbnail URL.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowCaasItem;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfo;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfoProperties;
import oracle.cloud.mobile.oce.sdk.model.asset.DigitalAsset;
import oracle.cloud.mobile.oce.sdk.model.asset.DigitalAssetFields;
import oracle.cloud.mobile.oce.sdk.model.asset.DigitalAssetPreferredRenditionCriteria;
import oracle.cloud.mobile.oce.sdk.model.asset.DigitalAssetRendition;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;

/**
 * Contains Management API specific fields for Digital Assets
 */

public class CaasDigitalAsset extends CaasItem {

    /**
     * Standard set of Digital Asset types (other types are considered custom asset types)
     */
    private static List<String> STANDARD_ASSET_TYPES = new ArrayList<>(Arrays.asList("File", "Image", "Video", "Video-Plus"));

    // Digital Asset specific fields
    @Expose
    @SerializedName("fields")
    protected Map<String, Object> fields;

    // Helper for Delivery API fields
    private transient DigitalAssetFields digitalAssetFields = null;

    /**
     * Filled only by getDigitalAssetFromWorkflowItem; getAdvancedVideoInfo reads it only when
     * getAssetFields() returns null, so a loaded fields map hides this value.
     */
    private transient AdvancedVideoInfo advancedVideoInfo = null;

    /**
     * Stored by the one-argument overload below and read back by the no-argument one; nothing else
     * in this class consults it.
     */
    private boolean hasCustomAttributes = false;

    /**
     * Converts by round-tripping JSON: the map is written with CaasItem's shared Gson and parsed
     * with the delivery client's Gson. The result is cached, so later changes to `fields` are not
     * seen. With a null map it returns null and retries on the next call.
     */
    public DigitalAssetFields getAssetFields() {
        if (digitalAssetFields == null && fields != null) {
            String jsonString = gson.toJson(fields);
            digitalAssetFields = ContentClient.gson().fromJson(jsonString, DigitalAssetFields.class);
        }
        return digitalAssetFields;
    }

    /**
     * Only the listed attributes are copied and `fields` stays null. Every helper that depends on
     * getAssetFields therefore returns null for the result. advancedVideoInfo is assigned directly
     * because it has no setter.
     */
    public static CaasDigitalAsset getDigitalAssetFromWorkflowItem(WorkflowCaasItem workflowCaasItem) {
        CaasDigitalAsset digitalAsset = new CaasDigitalAsset();
        digitalAsset.setId(workflowCaasItem.getId());
        digitalAsset.setName(workflowCaasItem.getName());
        digitalAsset.setType(workflowCaasItem.getType());
        digitalAsset.setTypeCategory(workflowCaasItem.getTypeCategory());
        digitalAsset.setFileGroup(workflowCaasItem.getFileGroup());
        digitalAsset.setRepositoryId(workflowCaasItem.getRepositoryId());
        digitalAsset.setVersion(workflowCaasItem.getVersion());
        digitalAsset.advancedVideoInfo = workflowCaasItem.getAdvancedVideoInfo();
        digitalAsset.setThumbnailImageUrl(workflowCaasItem.getThumbnailImageUrl());
        return digitalAsset;
    }

    /**
     * Return the value of a custom field for a Digital Asset. This is specifically for custom
     * Digital Asset types (not for predefined types.)
     */
    public Object getCustomFieldAsObject(String fieldName) {
        // Returns null both when no fields map was loaded and when the key is absent, so callers
        // cannot tell the two cases apart.
        if (fields != null) {
            return fields.get(fieldName);
        }
        return null;
    }

    /**
     * Determine if the Digital Asset is a custom asset type or not
     */
    public boolean isCustomAssetType() {
        // The match is exact and case-sensitive: "Image" is standard, but "image", "MyAsset" or a
        // null type all count as custom.
        return !STANDARD_ASSET_TYPES.contains(getType());
    }

    public void setHasCustomAttributes(boolean hasCustomAttributes) {
        this.hasCustomAttributes = hasCustomAttributes;
    }

    /**
     * Returns the flag stored by setHasCustomAttributes(boolean).
     */
    public boolean setHasCustomAttributes() {
        return hasCustomAttributes;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    /*
     * Advanced video helpers
     */

    public AdvancedVideoInfo getAdvancedVideoInfo() {
        // getAssetFields() is called first for its side effect of building digitalAssetFields,
        // which makes the direct field read that follows non-null.
        return (getAssetFields() == null) ? advancedVideoInfo : digitalAssetFields.getAdvancedVideoInfo();
    }

    public AdvancedVideoInfoProperties getAdvancedVideoInfoProperties() {
        AdvancedVideoInfo advancedVideoInfo = getAdvancedVideoInfo();
        return (advancedVideoInfo != null) ? advancedVideoInfo.getProperties() : null;
    }

    public String getKalturaToken(){
        AdvancedVideoInfoProperties advancedVideoInfoProperties = getAdvancedVideoInfoProperties();
        // The token is read from the advanced video properties, so it is null when neither source
        // supplies video info.
        return advancedVideoInfoProperties != null ? advancedVideoInfoProperties.getVideoToken() : null;
    }

    public void setKalturaToken( String token ){
        AdvancedVideoInfoProperties advancedVideoInfoProperties = getAdvancedVideoInfoProperties();
        // Does nothing when there are no properties. Otherwise it mutates the shared properties
        // object, so the new token shows up in later getter calls.
        if( advancedVideoInfoProperties != null ) {
            advancedVideoInfoProperties.setVideoToken(token);
        }
    }

    @Override
    public boolean isAdvancedVideo(){
        // True when video info exists from either source, or when the inherited fileGroup check
        // for "AdvancedVideos" passes.
        return (getAdvancedVideoInfo() != null) || super.isAdvancedVideo();
    }

    /*
    Helpers
     */

    @Override
    public String getMimeType(){
        // Without a fields map, this falls back to the mimeType field of the base item.
        if( getAssetFields() == null ) return super.getMimeType();
        return digitalAssetFields.getMimeType();
    }

    /**
     * This getter and the ones below share one pattern: delegate to the cached DigitalAssetFields,
     * or return null when the asset was built without a fields map.
     */
    public Long getSize(){
        return (getAssetFields() != null) ? digitalAssetFields.getSize() : null;
    }

    public String getNativeDownloadUrl(){
        return (getAssetFields() != null) ? digitalAssetFields.getNativeDownloadUrl() : null;
    }

    /**
     * Both overloads look up a rendition by name or by enum, and both return null when no fields
     * map exists.
     */
    public String getRenditionUrl(String renditionName){
        return (getAssetFields() != null) ? digitalAssetFields.getRenditionUrl(renditionName) : null;
    }

    public String getRenditionUrl(RenditionType renditionType){
        return (getAssetFields() != null) ? digitalAssetFields.getRenditionUrl(renditionType) : null;
    }

    public DigitalAssetRendition getRendition(String renditionName){
        return (getAssetFields() !=null) ? digitalAssetFields.getRendition(renditionName) : null;
    }

    public List<DigitalAssetRendition> getRenditionsList() {
        return (getAssetFields() !=null) ? digitalAssetFields.getRenditions() : null;
    }

    public DigitalAssetRendition.RenditionFormat getPreferredRendition(DigitalAssetPreferredRenditionCriteria criteria) {
        return (getAssetFields() != null) ? digitalAssetFields.getPreferredRendition(criteria) : null;
    }

    public boolean isAdvancedVideoReady() {
        // Ready only when the properties exist and report ready; each call of the getter re-reads
        // the current source.
        return getAdvancedVideoInfoProperties() != null && getAdvancedVideoInfoProperties().isReady();
    }

    /**
     * Return the rendition url for an advanced video asset if it is present, otherwise build it directly
     */
    public String getAdvancedVideoRenditionUrl(RenditionType renditionType) {

        // A URL from the asset's own renditions wins; otherwise one is synthesised, which can
        // yield a URL even for an asset with no fields map.
        String renditionUrl = getRenditionUrl(renditionType);
        if (renditionUrl == null) {
            renditionUrl = buildAdvancedVideoRenditionUrl(renditionType);
        }
        return renditionUrl;
    }

    /**
     * Build the advanced video rendition url directly from the thumbnail url.
     */
    public String buildAdvancedVideoRenditionUrl(RenditionType renditionType) {
        // The rendition name takes the path slot and "advancedvideo" goes in the type query. If
        // getName() gives "medium", a thumbnail URL ".../thumbnail" for asset "clip.mp4" becomes
        // ".../medium/clip.mp4?format=jpg&type=advancedvideo".
        return buildRenditionUrl(renditionType.getName(), "jpg", "advancedvideo");
    }

    // Stubs that always return null

    public DigitalAsset getDigitalAssetField(String name) {
        return null;
    }

    public Integer getNumberField(String name) {
        return null;
    }

    public Double getDecimalField(String name) {
        return null;
    }

    public Boolean getBooleanField(String name) {
        return null;
    }

    public String getFieldValueAsString(String name) {
        return null;
    }

    public ContentField getField(String name) {
        return null;
    }

}
