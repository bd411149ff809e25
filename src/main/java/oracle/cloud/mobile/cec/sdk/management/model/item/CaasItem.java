/*
 * Abstract base for Management API content items: holds the Gson-mapped common attributes (type,
 * dates, repository, workflow status, versions, tags, channels, collections, file metadata) plus
 * client-side values set through setters. Collections arrive wrapped in ItemData and are unwrapped
 * through getFirstItem or getData. Some derived values are computed on first read and cached: the
 * type display name and the published flag. One static Gson shared with subclasses carries a
 * custom deserializer for CaasContentItemFields. The file-group constants drive the video and
 * image checks.
 */
package oracle.cloud.mobile.cec.sdk.management.model.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.NameIdFields;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDisplayName;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.CaasItemWorkflowData;
import oracle.cloud.mobile.oce.sdk.model.ContentType;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

/**
 * Content item object with Management API specific fields.
 */

public abstract class CaasItem extends ContentManagementObject {

    /**
     * Built once in the static initializer and shared by every subclass. CaasDigitalAsset uses it
     * to serialise its fields map, so the registered adapter applies there too.
     */
    protected static Gson gson;
    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CaasContentItemFields.class, CaasContentItemFields.getDeserializer());
        gson = gsonBuilder.create();
    }

    /**
     * Filled lazily by getTypeDisplayName unless a caller sets it first.
     */
    protected String typeDisplayName;

    /**
     * Not mapped from JSON; it must be set by the caller, and the repository-name sort in
     * CaasItemSearchResult relies on it.
     */
    protected String repositoryName;

    // URL for thumbnail image of content item
    protected String thumbnailImageUrl;

    // Type name and category
    @Expose @SerializedName("type") protected String type;
    @Expose @SerializedName("typeCategory") protected String typeCategory;

    // Description
    @Expose @SerializedName("description") protected String description;

    // Dates
    @Expose @SerializedName("createdDate") protected ContentDate createdDate;
    @Expose @SerializedName("updatedDate") protected ContentDate updatedDate;

    // Repository ID
    @Expose @SerializedName("repositoryId") private String repositoryId;

    // Workflow values
    @Expose @SerializedName("status")  private String status;
    @Expose @SerializedName("isPublished") private Boolean isPublished;
    /**
     * Only the first workflow entry matters for hasCustomWorkflow; getWorkflows exposes the whole
     * list.
     */
    @Expose @SerializedName("workflows")  private ItemData<CaasItemWorkflowData> workflows;
    @Expose @SerializedName("varSetId") private String varSetId;
    /**
     * Variations and publish info are exposed as their first entry only.
     */
    @Expose @SerializedName("variations") private ItemData<ItemLanguageVariationsManagement> variations;
    @Expose @SerializedName("publishInfo") private ItemData<PublishInfo> publishInfo;
    @Expose @SerializedName("publishedChannels") private ItemData<NameIdFields> publishedChannels;

    @Expose @SerializedName("slug") private String slug;
    @Expose @SerializedName("version") private String version;

    /**
     * Flat fallback, used only when versionInfo has no first entry.
     */
    @Expose @SerializedName("publishedVersion")
    private String publishedVersion;

    @Expose @SerializedName("latestVersion")
    @Deprecated
    private String latestVersion;

    /**
     * When present with a first entry, this overrides both publishedVersion and latestVersion in
     * their getters.
     */
    @Expose @SerializedName("versionInfo")
    private ItemData<VersionInfo> versionInfo;


    @Deprecated
    @Expose @SerializedName("currentVersion") private String currentVersion;

    @Expose @SerializedName("createdBy") private String createdBy;
    @Expose @SerializedName("updatedBy") private String updatedBy;

    // Tags
    @Expose @SerializedName("tags") private ItemData<NameIdFields> tags;
    // Channels
    @Expose @SerializedName("channels") private ItemData<NameIdFields> channels;
    // Collections
    @Expose @SerializedName("collections") private ItemData<NameIdFields> collections;

    // Items metadata
    @Expose @SerializedName("mimeType")  private String mimeType;
    /**
     * Compared exactly with the FILEGROUP_* constants to classify the item as video, advanced
     * video or image.
     */
    @Expose @SerializedName("fileGroup")  private String fileGroup;

    /**
     * These three are not JSON-mapped and are populated only through their setters.
     */
    protected String docsFileId;
    protected String docsVersion;
    protected String repoWorkflowId;

    /**
     * Matching is case-sensitive, so "advancedvideos" counts as none of these groups.
     */
    static String FILEGROUP_ADVANCED_VIDEO = "AdvancedVideos";
    static String FILEGROUP_VIDEO = "Videos";
    static String FILEGROUP_IMAGE = "Images";

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String buildRenditionUrl(String type, String format, String renditionName){
        return thumbnailImageUrl.replace("thumbnail", type) + "/" + name + "?format=" + format + "&type=" + renditionName;
    }

    public String getDocsFileId() {
        return docsFileId;
    }

    public void setDocsFileId(String docsFileId) {
        this.docsFileId = docsFileId;
    }

    public String getDocsVersion() {
        return docsVersion;
    }

    public void setDocsVersion(String docsVersion) {
        this.docsVersion = docsVersion;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getTypeDisplayName() {
        // Resolved from the raw type on first call; if the lookup yields null, it is retried on
        // every call.
        if( typeDisplayName == null ) {
            typeDisplayName = ContentTypeDisplayName.getDisplayName(type);
        }
        return typeDisplayName;
    }

    public void setTypeDisplayName(String typeDisplayName) {
        this.typeDisplayName = typeDisplayName;
    }

    public String getRepoWorkflowId() {
        return repoWorkflowId;
    }

    public void setRepoWorkflowId(String repoWorkflowId) {
        this.repoWorkflowId = repoWorkflowId;
    }

    // Is this item flagged as having a workflow
    public boolean hasCustomWorkflow(){
        // An ItemData wrapper with no first entry counts as no workflow.
        return (workflows != null && workflows.getFirstItem() != null);
    }

    @Override public TypeName getObjectType() {
        return TypeName.ITEM;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Return the version of an item.
    @Deprecated
    public String getCurrentVersion() {
        return currentVersion;
    }

    @Deprecated
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    // Return the current version of item as a string.
    @Deprecated
    public String getCurrentVersionAsString(String notAvailableString) {
        // Returns the caller's placeholder when no current version was mapped.
        return (currentVersion != null) ? currentVersion.toString() : notAvailableString;
    }

    public void setTypeCategory(String typeCategory) {
        this.typeCategory = typeCategory;
    }

    public String getPublishedVersion() {
        // Prefers the nested versionInfo entry and falls back to the flat publishedVersion field.
        if (versionInfo != null && versionInfo.getFirstItem() != null) {
            return versionInfo.getFirstItem().getPublishedVersion();
        }
        return publishedVersion;
    }

    public String getLatestVersion() {
        if (versionInfo != null && versionInfo.getFirstItem() != null) {
            return versionInfo.getFirstItem().getLatestVersion();
        }
        return latestVersion;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ContentType getContentType() {
        // Builds a new ContentType from type and category on every call.
        return new ContentType(type, typeCategory);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlug(){
        return this.slug;
    }

    public void setSlug(String slug){
        this.slug = slug;
    }

    public ContentDate getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(ContentDate createdDate) {
        this.createdDate = createdDate;
    }

    public ContentDate getUpdatedDate() {
        return this.updatedDate;
    }

    public void setUpdatedDate(ContentDate updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getMimeType(){
        return mimeType;
    }

    public void setMimeType(String mimeType){
        this.mimeType = mimeType;
    }

    public String getFileGroup(){
        return fileGroup;
    }

    public void setFileGroup(String fileGroup){
        this.fileGroup = fileGroup;
    }

    public String getVarSetId() {
        return varSetId;
    }

    public void setVarSetId(String varSetId) {
        this.varSetId = varSetId;
    }

    // Id and name accessors
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Is this a reference-only content item, and not a full content item?
     */
    public boolean isReferenceOnly(){
        // An item carrying only an id, with a null or empty name, is treated as a reference.
        return (name == null || name.isEmpty());
    }

    /**
     * Determine if the object is a Digital Asset based on the type and type category
     */
    public boolean isDigitalAsset() {
        return (new ContentType(this.type, this.typeCategory)).isDigitalAsset();
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public ApprovalStatus getApprovalStatus() {
        // The raw status string is mapped through ApprovalStatus on each call.
        return ApprovalStatus.getApprovalStatus(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsPublished() {
        // Compute this value based on the published version, if necessary
        if(isPublished == null){
            // Derived once from whether a published version exists, then stored. Later version
            // changes do not update it unless setIsPublished(null) clears it first.
            isPublished =  getPublishedVersion() != null;
        }
        return isPublished;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    public ItemData<NameIdFields> getTags() {
        return tags;
    }

    public void setTags(ItemData<NameIdFields> tags) {
        this.tags = tags;
    }

    public List<String> getTagsAsList() {
        List<String> tagsAsList = new ArrayList<>();

        // Returns an empty list, never null, and skips tags with no name.
        if (tags != null && tags.getData() != null) {
            for (NameIdFields tagFields : tags.getData()) {
                if (tagFields.getName() != null) {
                    tagsAsList.add(tagFields.getName());
                }
            }
        }
        return tagsAsList;
    }

    /**
     * Unlike getTagsAsList, this and the following unwrapping getters return null when the wrapper
     * is absent.
     */
    public ItemLanguageVariationsManagement getVariations() {
        return (variations != null) ? variations.getFirstItem() : null;
    }

    public PublishInfo getPublishInfo() {
        return (publishInfo != null) ? publishInfo.getFirstItem() : null;
    }

    public List<NameIdFields> getChannels() {
        return (channels != null) ? channels.getData() : null;
    }

    public List<NameIdFields> getCollections() {
        return (collections != null) ? collections.getData() : null;
    }

    public List<CaasItemWorkflowData> getWorkflows() {
        return (workflows != null) ? workflows.getData() : null;
    }

    // Return the IDs of the items
    private List<String> getIds(List<NameIdFields> fetchedItems) {
        // Null input yields an empty list; entries with a null id still add a null element.
        List<String> items = new ArrayList<>();
        if( fetchedItems != null ) {
            for (NameIdFields item : fetchedItems) {
                items.add(item.getId());
            }
        }
        return items;
    }

    // Return the IDs of the channels
    public List<String> getChannelIds() {
        return getIds(getChannels());
    }

    // Return the IDs of the collections
    public List<String> getCollectionIds() {
        return getIds(getCollections());
    }

    public boolean isAdvancedVideo(){
        // CaasDigitalAsset overrides this, and isVideo calls it dynamically, so the subclass
        // override affects isVideo too.
        return FILEGROUP_ADVANCED_VIDEO.equals(fileGroup);
    }
    public boolean isVideo(){
        // Advanced videos also count as videos: fileGroup "AdvancedVideos" makes both isVideo and
        // isAdvancedVideo true and isImage false.
        return FILEGROUP_VIDEO.equals(fileGroup) || isAdvancedVideo();
    }
    public boolean isImage(){
        return FILEGROUP_IMAGE.equals(fileGroup);
    }
}
