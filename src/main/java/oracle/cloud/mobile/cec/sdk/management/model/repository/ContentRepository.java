/*
 * Models a content repository as exchanged in JSON: audit fields, description, role, default
 * language, language options, and lists of content type names, channels and workflows. The list
 * fields start as null. The add methods create a list on their first call. The set*List methods
 * rebuild a list from plain strings by clearing it and then going through the add methods. The
 * plain setters store the caller's list unchanged, so later add calls append to that same list.
 */
package oracle.cloud.mobile.cec.sdk.management.model.repository;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentRole;
import oracle.cloud.mobile.cec.sdk.management.model.common.CreationDefaults;
import oracle.cloud.mobile.cec.sdk.management.model.common.NameIdFields;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.Workflow;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

public class ContentRepository extends ContentManagementObject {

    /**
     * Wraps one content type name so the list serializes as objects with a name key rather than as
     * bare strings. As a non-static inner class, each instance is tied to an enclosing
     * ContentRepository.
     */
    public class ContentTypeName {

        @Expose
        @SerializedName("name")
        private String name;

        public ContentTypeName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    @Expose
    @SerializedName("createdBy")
    private String createdBy;

    @Expose
    @SerializedName("createdByFullName")
    private String createdByFullName;

    @Expose
    @SerializedName("updatedByFullName")
    private String updatedByFullName;

    /**
     * A boxed Boolean, so a value missing from the JSON stays null and is not read as false.
     */
    @Expose
    @SerializedName("autoTagEnabled")
    private Boolean autoTagEnabled;

    @Expose
    @SerializedName("createdDate")
    private ContentDate createdDate;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("updatedBy")
    private String updatedBy;

    @Expose
    @SerializedName("updatedDate")
    private ContentDate updatedDate;

    /**
     * Null until addContentTypeName, setContentTypeList or setContentTypes assigns it, so
     * getContentTypes can return null.
     */
    @Expose
    @SerializedName("contentTypes")
    private List<ContentTypeName> contentTypes = null;

    @Expose
    @SerializedName("channels")
    private List<NameIdFields> channels = null;

    /**
     * Kept as the raw role string; getRole converts it on each call.
     */
    @Expose
    @SerializedName("role")
    private String role;

    /**
     * This class has no setter for it, so its value comes from JSON deserialization.
     */
    @Expose
    @SerializedName("workflows")
    private List<Workflow> workflows = null;

    /**
     * Starts as CreationDefaults.LANGUAGE, so a new repository carries that language unless
     * setDefaultLanguage or incoming JSON replaces it.
     */
    @Expose
    @SerializedName("defaultLanguage")
    private String defaultLanguage = CreationDefaults.LANGUAGE;

    @Expose
    @SerializedName("languageOptions")
    private List<String> languageOptions = null;

    @Override
    public TypeName getObjectType() {
        // Tells the ContentManagementObject base class that this object is a repository.
        return TypeName.REPOSITORY;
    }

    // ***** Methods to set (and create) the CHANNEL ID and CONTENT TYPE NAME Lists *****
    public void addContentTypeName(String contentTypeName) {
        // The list is created lazily, so callers can add without setting a list first. Entries
        // keep insertion order, and duplicates are not filtered.
        if (contentTypes == null) {
            contentTypes = new ArrayList<ContentTypeName>();
        }
        contentTypes.add(new ContentTypeName (contentTypeName));
    }

    /**
     * Replaces the current names rather than extending them: with [A, B] stored, calling this with
     * ["C"] leaves just [C]. An empty input leaves contentTypes null, and a null input throws
     * NullPointerException in the loop.
     */
    public void setContentTypeList(List<String> contentTypeNames) {
        contentTypes = null;
        for (String contentTypeId : contentTypeNames) {
            addContentTypeName(contentTypeId);
        }
    }

    public void addChannelId(String channelId) {
        // Uses the same lazy creation as addContentTypeName. Each id is wrapped in a NameIdFields
        // built from that id alone.
        if (channels == null) {
            channels = new ArrayList<NameIdFields>();
        }
        channels.add(new NameIdFields (channelId));
    }

    public void setChannelList(List<String> channelIds) {
        // Uses the same replace rule as setContentTypeList: channels is cleared, then each id is
        // re-added in order. An empty list leaves channels null.
        channels = null;
        for (String channelId : channelIds) {
            addChannelId(channelId);
        }
    }

    // ***** Getters and Setters *****
    public ContentRole getRole() {
        // Converts the stored string through ContentRole.getRoleFromName on every call; use
        // getRoleString for the raw value.
        return ContentRole.getRoleFromName(role);
    }

    public String getRoleString() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public ContentDate getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ContentDate createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public ContentDate getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(ContentDate updatedDate) {
        this.updatedDate = updatedDate;
    }

    public List<ContentTypeName> getContentTypes() {
        // Returns the live list, not a copy, so changes the caller makes alter this repository.
        return contentTypes;
    }

    public void setContentTypes(List<ContentTypeName> contentTypes) {
        // Stores the caller's list directly; later addContentTypeName calls append to it.
        this.contentTypes = contentTypes;
    }

    public List<NameIdFields> getChannels() {
        return channels;
    }

    public void setChannels(List<NameIdFields> channels) {
        this.channels = channels;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public List<String> getLanguageOptions() {
        return languageOptions;
    }

    public void setLanguageOptions(List<String> languageOptions) {
        this.languageOptions = languageOptions;
    }

    public String getCreatedByFullName() {
        return createdByFullName;
    }

    public void setCreatedByFullName(String createdByFullName) {
        this.createdByFullName = createdByFullName;
    }

    public String getUpdatedByFullName() {
        return updatedByFullName;
    }

    public void setUpdatedByFullName(String updatedByFullName) {
        this.updatedByFullName = updatedByFullName;
    }

    public Boolean getAutoTagEnabled() {
        return autoTagEnabled;
    }

    public void setAutoTagEnabled(Boolean autoTagEnabled) {
        this.autoTagEnabled = autoTagEnabled;
    }

    public List<Workflow> getWorkflows() {
        return workflows;
    }
}
