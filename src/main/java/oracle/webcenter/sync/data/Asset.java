/*
 * Holds the metadata of a repository asset or content item on top of File. It carries repository
 * identity, language variation data, approval and publishing state, a search score, and the
 * channels the asset is targeted to or published in. Apart from getType and isCurrentRevision,
 * every member is a plain getter/setter pair. Callers fill in the values; nothing here validates
 * or cross-checks them.
 */
package oracle.webcenter.sync.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Asset extends File {

    private String repositoryId;

    private String repositoryName;

    private String dIdentifier;

    private String dAssetFormatType;

    private String xARCaaSGUID;

    private String xARContentType;

    /**
     * Starts as an empty list, so getARCollections returns a non-null list until setARCollections
     * replaces it. The setter stores whatever reference it gets, null included.
     */
    private List<ARCollection> xARCollections = new ArrayList<ARCollection>();

    private String xARLanguageValue;

    private String xARLanguageVariationSetId;

    /**
     * False until its setter is called; the other boolean flags in this class have the same
     * default.
     */
    private boolean xARLanguageIsMaster;

    private ARApprovalStatusEnum xARApprovalStatus;

    private boolean xARIsPublished;

    private String xARPublishedVersion;

    private boolean xARIsTranslatable;

    private ARApprovalStatusEnum xARLVSApprovalStatus;

    private boolean xARIsLatestPublished;

    /**
     * Stays 0 until setScore is called.
     */
    private int score;

    private String repositoryDesc;

    /** The channels to which this Asset has been targeted to */
    public List<Channel> xARTargetedChannels = new ArrayList<Channel>();

    /** The channels to which this Asset has been published to */
    public List<Channel> xARPublishedChannels = new ArrayList<Channel>();

    /** All channels to which its LVS has been published to */
    public List<Channel> xARLVSPublishedChannels = new ArrayList<Channel>();


    /**
     * Only id and guid go to File; every other field keeps its default until its setter runs.
     */
    public Asset(String id, String guid){
        super(id,guid);
    }

    @Override
    public String getType() {
        // Matches the application value case-insensitively, so "ContentItem" gives "content_item".
        // Any other value, null included, gives "asset".
        if(StringUtils.equalsIgnoreCase(getApplication(),"contentitem")) {
            return "content_item";
        }
        return "asset";
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getIdentifier() {
        return dIdentifier;
    }

    public void setIdentifier(String dIdentifier) {
        this.dIdentifier = dIdentifier;
    }

    public String getAssetFormatType() {
        return dAssetFormatType;
    }

    public void setAssetFormatType(String assetFormatType) {
        this.dAssetFormatType = assetFormatType;
    }

    public String getARCaaSGUID() {
        return xARCaaSGUID;
    }

    public void setARCaaSGUID(String guid) {
        this.xARCaaSGUID = guid;
    }

    public String getARContentType() {
        return xARContentType;
    }

    public void setARContentType(String contentType) {
        this.xARContentType = contentType;
    }

    public List<ARCollection> getARCollections() {
        return xARCollections;
    }

    public void setARCollections(List<ARCollection> collections) {
        this.xARCollections = collections;
    }

    public String getARLanguageValue() {
        return xARLanguageValue;
    }

    public void setARLanguageValue(String language) {
        this.xARLanguageValue = language;
    }

    public String getARLanguageVariationSetId() {
        return xARLanguageVariationSetId;
    }

    public void setARLanguageVariationSetId(String id) {
        this.xARLanguageVariationSetId = id;
    }

    public boolean isARLanguageIsMaster() {
        return xARLanguageIsMaster;
    }

    public void setARLanguageIsMaster(boolean master) {
        this.xARLanguageIsMaster = master;
    }

    public ARApprovalStatusEnum getARApprovalStatus() {
        return xARApprovalStatus;
    }

    public void setARApprovalStatus(ARApprovalStatusEnum status) {
        this.xARApprovalStatus = status;
    }

    public boolean isARIsPublished() {
        return xARIsPublished;
    }

    public void setARIsPublished(boolean isPublished) {
        this.xARIsPublished = isPublished;
    }

    public String getARPublishedVersion() {
        return xARPublishedVersion;
    }

    public void setARPublishedVersion(String version) {
        this.xARPublishedVersion = version;
    }

    public boolean isARIsTranslatable() {
        return xARIsTranslatable;
    }

    /**
     * This is the setter that pairs with isARIsTranslatable, even though its name keeps the x
     * prefix.
     */
    public void setxARIsTranslatable(boolean isTranslatable) {
        this.xARIsTranslatable = isTranslatable;
    }

    public ARApprovalStatusEnum getARLVSApprovalStatus() {
        return xARLVSApprovalStatus;
    }

    public void setARLVSApprovalStatus(ARApprovalStatusEnum status) {
        this.xARLVSApprovalStatus = status;
    }

    public boolean isARIsLatestPublished() {
        return xARIsLatestPublished;
    }

    public void setARIsLatestPublished(boolean isPublished) {
        this.xARIsLatestPublished = isPublished;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRepositoryDesc() {
        return repositoryDesc;
    }

    public void setRepositoryDesc(String repositoryDesc) {
        this.repositoryDesc = repositoryDesc;
    }

    /**
     * Returns the field itself, which is also the public xARTargetedChannels, so edits made
     * through the returned list change this asset. The two getters below work the same way.
     */
    public List<Channel> getARTargetedChannels() {
        return xARTargetedChannels;
    }

    public void setARTargetedChannels(List<Channel> xARTargetedChannels) {
        this.xARTargetedChannels = xARTargetedChannels;
    }

    public List<Channel> getARPublishedChannels() {
        return xARPublishedChannels;
    }

    public void setARPublishedChannels(List<Channel> xARPublishedChannels) {
        this.xARPublishedChannels = xARPublishedChannels;
    }

    public List<Channel> getARLVSPublishedChannels() {
        return xARLVSPublishedChannels;
    }

    public void setARLVSPublishedChannels(List<Channel> xARLVSPublishedChannels) {
        this.xARLVSPublishedChannels = xARLVSPublishedChannels;
    }

    @Override
    public boolean isCurrentRevision() {
        // every asset is regarded as the current revision
        return true;
    }
}
