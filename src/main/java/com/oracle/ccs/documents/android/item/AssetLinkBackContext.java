package com.oracle.ccs.documents.android.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.ccs.mobile.util.GsonUtil;

import java.io.Serializable;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Asset;

import org.apache.commons.io.FilenameUtils;

/**
 *  A wrapper class for the Asset LinkBack context information, used with chat conversations on content.
 */

public class AssetLinkBackContext extends ItemLinkBackContext implements Serializable
{
    /**
     * Collection value shared by both constructors, which always link back to "all" collections.
     */
    static final String          LINKBACK_ASSET_COLLECTION_ALL = "all";

    static final String LINKBACKTYPE_SITE = "site";
    static final String LINKBACKTYPE_CONTENTITEM = "contentitem";
    /**
     * Both constructors use this as the asset view.
     */
    static final String LINKBACKTYPE_ASSETVIEW = "da";
    public static final String LINKBACKTYPE_ASSET = "digitalasset";

    /**
     * The SerializedName values are the JSON keys read by getLinkBackContextFromJson. Renaming one
     * makes stored or received contexts lose that value.
     */
    @Expose
    @SerializedName("assetView")
    private String                      assetView;
    @Expose
    @SerializedName("assetType")
    private String                      assetType;
    @Expose
    @SerializedName("assetCollection")
    private String                      assetCollection;
    @Expose
    @SerializedName("language")
    private String                      language;
    @Expose
    @SerializedName("languageVariationSetId")
    private String                      languageVariationSetId;
    @Expose
    @SerializedName("caasGuid")
    private String                      caasGuid;
    @Expose
    @SerializedName("renditionId")
    private String                      renditionId;
    @Expose
    @SerializedName("renditionName")
    private String                      renditionName;
    @Expose
    @SerializedName("renditionType")
    private String                      renditionType;



    // constructor for a CaaS content item or digital asset
    public AssetLinkBackContext(CaasItem item, String variationSetId)
    {
        // The id type is "caas", so getCaasGuid returns this object id. This constructor never
        // sets the caasGuid field.
        setObjectId(item.getId());
        setObjectType("file");
        setObjectName(item.getName());
        setIdType("caas");
        setObjectVersion(ChatHelper.getVersion(item));
        setAssetView(LINKBACKTYPE_ASSETVIEW);
        setAssetCollection(LINKBACK_ASSET_COLLECTION_ALL);
        if (item.isDigitalAsset())
        {
            // digital assets have an undetermined language
            setLanguage("und");
        }
        else
        {
            // Every CaasItem that is not a digital asset is assumed to be a CaasContentItem. Any
            // other subtype would throw ClassCastException here.
            setLanguage(((CaasContentItem)item).getLanguage());
        }
        setLanguageVariationSetId(variationSetId);
        // isDigitalAsset decides both the language above and the asset type.
        setAssetType(item.isDigitalAsset() ? LINKBACKTYPE_ASSET : LINKBACKTYPE_CONTENTITEM);
    }
    // constructor for linkback conversation interaction

    public AssetLinkBackContext(Asset item)
    {
        super(item);
        setObjectType("file");
        // getBaseName drops the path and the extension, so "report.pdf" becomes "report".
        setObjectName(FilenameUtils.getBaseName(item.getName()));
        setAssetView(LINKBACKTYPE_ASSETVIEW);
        setAssetCollection(LINKBACK_ASSET_COLLECTION_ALL);


        setLanguage(item.getARLanguageValue());
        setLanguageVariationSetId(item.getARLanguageVariationSetId());
        setCaasGuid(item.getARCaaSGUID());
        // Any other type, including null, is recorded as a content item.
        setAssetType("asset".equals(item.getType()) ? LINKBACKTYPE_ASSET : LINKBACKTYPE_CONTENTITEM);
    }

    /**
     * Returns the specified AssetLinkBackContext from json   string representation.
     * @param jsonString
     * @return  the AssetLinkBackContext, or {@code null} if it cannot be  parsed.
     */
    public static AssetLinkBackContext getLinkBackContextFromJson(String jsonString)
    {
        // Any parse failure returns null, so callers must check for it. Gson also returns null
        // without throwing for null or empty input.
        try
        {
            return GsonUtil.getGson().fromJson(jsonString, AssetLinkBackContext.class);
        }
        catch(Exception e)
        {
            System.out.println("Error parsing json into AssetLinkBackContext:"+e);
            return null;
        }
    }
    /**
     * Returns whether this instance is some site/repository item.
     */
    public boolean isSite()
    {
        // Both constructors set the object type to "file" and a non-site asset type. This can
        // therefore only be true for contexts parsed from JSON or changed through setters.
        return LINKBACKTYPE_SITE.equals(getAssetType()) ||
                LINKBACKTYPE_SITE.equals(getObjectType());
    }

    /**
     * Returns whether this instance is an asset.
     */
    @Override
    public boolean isAsset()
    {
        // Covers digital assets and content items alike. A null asset type gives false.
        return LINKBACKTYPE_ASSET.equals(getAssetType()) ||
                LINKBACKTYPE_CONTENTITEM.equals(getAssetType());
    }

    /**
     * Property assetView
     */
    public String getAssetView()
    {
        return assetView;
    }
    public void setAssetView(String assetView)
    {
        this.assetView = assetView;
    }
    /**
     * Property assetType
     */
    public String getAssetType()
    {
        return assetType;
    }
    public void setAssetType(String assetType)
    {
        this.assetType = assetType;
    }
    /**
     * Property assetCollection
     */
    public String getAssetCollection()
    {
        return assetCollection;
    }
    public void setAssetCollection(String assetCollection)
    {
        this.assetCollection = assetCollection;
    }

    /**
     * Property language
     */
    public String getLanguage()
    {
        return language;
    }
    public void setLanguage(String language)
    {
        this.language = language;
    }
    /**
     * Property rendition type
     */
    public String getRenditionType()
    {
        return renditionType;
    }
    public void setRenditionType(String renditionType)
    {
        this.renditionType = renditionType;
    }
    /**
     * The rendition ID
     *
     * @return Value for property renditionId
     */
    public String getRenditionId()
    {
        return renditionId;
    }
    public void setRenditionId(String renditionId)
    {
        this.renditionId = renditionId;
    }
    /**
     * The rendition name
     * @return  Value for property renditionName
     */
    public String getRenditionName()
    {
        return renditionName;
    }
    public void setRenditionName(String renditionName)
    {
        this.renditionName = renditionName;
    }
    /**
     * The language variation set id
     * @return  Value for property languageVariationSetId
     */
    public String getLanguageVariationSetId()
    {
        return languageVariationSetId;
    }
    public void setLanguageVariationSetId(String languageVariationSetId)
    {
        this.languageVariationSetId = languageVariationSetId;
    }
    /**
     * The caasGuid
     * @return  the object id for caas id types, otherwise the stored caasGuid
     */
    public String getCaasGuid()
    {
        // if our linkback context is of ID type then the returned id will be the content service Id
        String currentLinkBackContextIdType = getIdType();
        // For "caas" ids the object id is the content service id, and the stored caasGuid is
        // ignored.
        if (currentLinkBackContextIdType != null && currentLinkBackContextIdType.equals("caas"))
        {
            return getObjectId();
        }
        // initial null value handling
        else if ( caasGuid != null)
        {
            return caasGuid;
        }
        return null;
    }
    public void setCaasGuid(String caasGuid)
    {
        this.caasGuid = caasGuid;
    }
}
