/*
 * Serializable link-back descriptor for an item that converts to and from JSON with the shared
 * Gson from GsonUtil. The item constructor fills the id as a docs GUID, the type, the "docs" id
 * type, the name and, for files, the revision. getJson writes the object out and
 * getItemLinkBackContextFromJson reads it back.
 */
package com.oracle.ccs.documents.android.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.oracle.ccs.mobile.util.OsnDocsUtils;

import java.io.Serializable;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;

@SuppressWarnings("serial")
public class ItemLinkBackContext implements Serializable
{

	/**
	 * String values for the object type and id type; the item constructor itself only uses
	 * LINK_BACK_ID_TYPE_DOCS.
	 */
	public static final String LINK_BACK_CONTEXT = "LinkBackContext";
	public static final String LINK_BACK_TYPE_FILE = "file";
	public static final String LINK_BACK_TYPE_FOLDER = "folder";
	public static final String LINK_BACK_TYPE_SITE = "site";
	public static final String LINK_BACK_ID_TYPE_DOCS = "docs";
	public static final String LINK_BACK_ID_TYPE_CAAS = "caas";

    /**
     * The SerializedName values fix the JSON keys, so renaming a field does not change the JSON
     * format.
     */
    @Expose @SerializedName("objectId")
	private String objectId;
    @Expose @SerializedName("objectName")
	private String objectName;
    @Expose @SerializedName("objectType")
	private String objectType;
    @Expose @SerializedName("idType")
	private String idType;
	@Expose @SerializedName("objectVersion")
	private String objectVersion;

	public ItemLinkBackContext()
	{
	}
	
	public ItemLinkBackContext(Item item)
	{
		// The item id is stored in docs GUID form, not as the raw id.
		setObjectId(OsnDocsUtils.getDocsGUIDFromDocsId(item.getId()));
		setObjectType(item.getType());
		setIdType(LINK_BACK_ID_TYPE_DOCS);
		// isAsset is a protected hook; as written it returns false, so the name is kept whole
		// unless a subclass returns true.
		if (isAsset())
		{
			// Asset names are stored without their extension
			String baseName = FilenameUtils.getBaseName(item.getName());
			setObjectName(baseName);
		}
		else
		{
			setObjectName(item.getName());
		}
		// Only File items carry a version; for other items objectVersion stays null.
		if (item instanceof File)
		{
			setObjectVersion(((File)item).getRevisionId());
		}
	}

	protected boolean isAsset()
	{
		return false;
	}

	public String getJson()
	{
		return GsonUtil.getGson().toJson(this);
	}

	public static ItemLinkBackContext getItemLinkBackContextFromJson(final String jsonContext)
	{
		ItemLinkBackContext ret = null;
		// Any parse exception is caught and printed, and null is returned, so callers must check
		// for null.
		try
		{
			ret = GsonUtil.getGson().fromJson(jsonContext, ItemLinkBackContext.class);
		}
		catch (Exception e)
		{
			System.out.println("Error parsing json into ItemLinkBackContext:" + e);
		}
		return ret;
	}
	
	public String getObjectId()
	{
		return objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public void setObjectType(String objectType)
	{
		this.objectType = objectType;
	}

	public String getIdType()
	{
		return idType;
	}

	public void setIdType(String idType)
	{
		this.idType = idType;
	}
	
	public String getObjectVersion()
	{
		return objectVersion;
	}

	public void setObjectVersion(String objectVersion)
	{
		this.objectVersion = objectVersion;
	}
	
}
